/*
 * Describes one message with its sender, text and receipt time, a read flag defaulting to false,
 * and optional queue state.
 */
package io.eri.app.sms.api

data class SMS(
        val id: String? = null,
        val number: String? = null,
        val text: String? = null,
        val receivedAt: String? = null,
        val read: Boolean = false,
        val processState: SMSQueueItem? = null,
        val subscription: SubscriptionInfo? = null
)
