/*
 * Holds one header key and value with its own id; every field can be null.
 */
package io.eri.app.sms.api

data class Header(
	val id: String? = null,
	val key: String? = null,
	val value: String? = null
)
