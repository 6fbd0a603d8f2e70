/*
 * Value holder whose four fields are all nullable and default to null.
 */
package io.eri.app.sms.api

data class SmsAction(
    val id: String? = null,
    val name: String? = null,
    val number: String? = null,
    val body: String? = null
)
