/*
 * Broadcasts each received SMS to current subscribers through a PublishSubject; subscribers miss
 * messages sent before they subscribed.
 */
package io.eri.app.sms.common.receiver

import io.eri.app.sms.api.SMS
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object SMSReceived {
  private val subject: PublishSubject<SMS> = PublishSubject.create()
  fun update(sms: SMS) {
    subject.onNext(sms)
  }

  val toObservable: Observable<SMS>
    get() = subject
}
