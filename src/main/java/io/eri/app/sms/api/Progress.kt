/*
 * Lists the five states a queue item can be in; SMSQueueItem.progress holds one of them.
 */
package io.eri.app.sms.api

enum class Progress {
    ReadyForProgress, Pending, Done, Failed, Removed
}
