/*
 * Value holder for a web hook; forceEncodingVariables defaults to false, everything else to null.
 */
package io.eri.app.sms.api

data class WebHook(
    val id: String? = null,
    val name: String? = null,
    val method: Method? = null,
    val url: String? = null,
    val body: String? = null,
    val headers: List<Header>? = null,
    val forceEncodingVariables: Boolean? = false
)
