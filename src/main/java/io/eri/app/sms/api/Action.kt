package io.eri.app.sms.api

/**
 * Ties an action id and its ActionType to a foreignId; every field defaults to null.
 */
data class Action(
	val actionId: String? = null,
	val actionType: ActionType? = null,
	val foreignId: String? = null
)
