/*
 * Tests a list position against a fixed index and ignores the subscription.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.SubscriptionInfo

internal class SetupSubscriptionsIndexPredicate(private val index: Int) : Function2<Int, SubscriptionInfo, Boolean> {
  override fun invoke(i: Int, info: SubscriptionInfo): Boolean {
    return i == index
  }
}
