/*
 * Relays queue-item updates across the app: each item passed to update goes to a PublishSubject,
 * so subscribers to toObservable get only items sent after they subscribe.
 */
package io.eri.app.sms.common.scheduler

import io.eri.app.sms.api.SMSQueueItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object QueueWatcher {

    private val subject = PublishSubject.create<SMSQueueItem>()

    fun update(queueItem: SMSQueueItem) {
        subject.onNext(queueItem)
    }

    val toObservable: Observable<SMSQueueItem>
        get() = subject
}
