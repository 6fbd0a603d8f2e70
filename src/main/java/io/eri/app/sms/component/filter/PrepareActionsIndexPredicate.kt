/*
 * Index filter for filterIndexed that keeps only the action at position value.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.Action

internal class PrepareActionsIndexPredicate(private val value: Int) : Function2<Int, Action, Boolean> {
  override fun invoke(index: Int, action: Action): Boolean {
    return index == value
  }
}
