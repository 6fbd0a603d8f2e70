/*
 * Holds one call's id, name and number, each nullable and null by default.
 */
package io.eri.app.sms.api

data class PhoneCall(
    val id: String? = null,
    val name: String? = null,
    val number: String? = null
)
