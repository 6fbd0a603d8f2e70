/*
 * Index filter that accepts only the action whose position equals value.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.Action

internal class SetupActionsSecondIndexPredicate(private val value: Int) : Function2<Int, Action, Boolean> {
  override fun invoke(index: Int, action: Action): Boolean {
    return index == value
  }
}
