/*
 * Keeps the connectivity flag and emits it to subscribers only when it differs from the previous
 * value.
 */
package io.eri.app.sms.common.receiver

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object NetworkState {
  /**
   * This starts as null, so the first assignment emits even when it is false.
   */
  private var previousInternalState: Boolean? = null

  var state: Boolean = false
    set(value) {
      if (value == previousInternalState) return

      previousInternalState = value
      field = value
      subject.onNext(value)
    }

  private val subject: PublishSubject<Boolean> = PublishSubject.create()

  val toObservable: Observable<Boolean>
    get() = subject
}
