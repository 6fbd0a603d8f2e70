/*
 * Index filter over subscriptions that is true only for the one at position value.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.SubscriptionInfo

internal class SubscriptionIndexPredicate(private val value: Int) : Function2<Int, SubscriptionInfo, Boolean> {
  override fun invoke(index: Int, sub: SubscriptionInfo): Boolean {
    return index == value
  }
}
