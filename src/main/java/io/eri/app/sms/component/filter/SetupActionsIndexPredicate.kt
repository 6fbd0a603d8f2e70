/*
 * Keeps only the action at position value; used to resolve a selected index.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.Action

internal class SetupActionsIndexPredicate(private val value: Int) : Function2<Int, Action, Boolean> {
  override fun invoke(index: Int, action: Action): Boolean {
    return index == value
  }
}
