/*
 * Lists the five kinds an Action's actionType can take, with no behaviour attached.
 */
package io.eri.app.sms.api

enum class ActionType {
	Webhook,
	Email,
	PhoneCall,
	SMS,
	Intent
}
