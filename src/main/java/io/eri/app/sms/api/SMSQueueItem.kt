/*
 * Ties a message, via smsId, to a filter and webhook, and tracks its Progress and whether it is
 * finalized.
 */
package io.eri.app.sms.api

data class SMSQueueItem(
        val id: String? = null,
        val smsId: String? = null,
        val filterId: String? = null,
        val webhookId: String? = null,
        val progress: Progress? = null,
        val finalized: Boolean? = null,
        val action: Action? = null
)
