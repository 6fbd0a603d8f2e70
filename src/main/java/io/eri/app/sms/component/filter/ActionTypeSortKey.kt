/*
 * Returns an action's type, which may be null, for use as a sort key.
 */
package io.eri.app.sms.component.filter

import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType

internal object ActionTypeSortKey : Function1<Action, ActionType?> {
  override fun invoke(action: Action): ActionType? {
    return action.actionType
  }
}
