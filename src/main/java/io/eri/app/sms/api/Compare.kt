/*
 * Describes one matching rule: the CompareField to test, the match pattern and the CompareType.
 */
package io.eri.app.sms.api

data class Compare(
	val id: String? = null,
	val field: CompareField? = null,
	val match: String? = null,
	val type: CompareType? = null
)
