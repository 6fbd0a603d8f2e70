/*
 * Returns an action's id for use as a sort key.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.Action

internal object ActionIdSortKey : Function1<Action, String?> {
  override fun invoke(action: Action): String? {
    return action.actionId
  }
}
