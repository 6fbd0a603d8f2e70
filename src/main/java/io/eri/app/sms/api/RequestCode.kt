/*
 * Gives each request code its Int value; BackFromDetailPage is the only entry and carries 1.
 */
package io.eri.app.sms.api

enum class RequestCode(val code: Int) {
    BackFromDetailPage(1);
}
