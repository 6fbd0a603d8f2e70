/*
 * Disposes an Rx Disposable and returns null, so callers can reset their field in one assignment.
 */
package io.eri.app.sms.common

import io.reactivex.disposables.Disposable

class Rx {

  companion object {
    @JvmStatic
    fun <T> safeUnsubscribe(subscription: T?): T? where T : Disposable {
      // Null or already-disposed input is skipped without error.
      if (subscription != null && !subscription.isDisposed) {
        subscription.dispose()
      }
      return null
    }
  }
}
