/*
 * Returns a new list ordered by action type, with equal types ordered by action id.
 */
package io.eri.app.sms.common

import io.eri.app.sms.api.Action

fun List<Action>.sort () = this.sortedWith(compareBy(Action::actionType, Action::actionId))
