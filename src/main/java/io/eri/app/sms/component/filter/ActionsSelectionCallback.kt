/*
 * Applies the actions picked in the multi-choice dialog to the filter screen. Each chosen position
 * is looked up in the same sorted action list the dialog showed. Each action found is appended to
 * activity.actions and shown as a chip. If nothing is picked, a placeholder chip is shown instead.
 * The filter is saved either way.
 */
package io.eri.app.sms.component.filter

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexboxLayout
import io.eri.app.sms.R

internal class ActionsSelectionCallback(private val handler: ActionsDialog) : MaterialDialog.ListCallbackMultiChoice {
  override fun onSelection(dialog: MaterialDialog, which: Array<Int>, text: Array<CharSequence>): Boolean {
    val activity = handler.activity
    val flexbox = activity.findViewById<FlexboxLayout>(R.id.actionsLayout)
    // Chips are rebuilt from scratch so that deselected actions disappear.
    flexbox.removeAllViewsInLayout()
    activity.selectedActionsIndices = which
    activity.actions = emptyList()
    if (which.isNotEmpty()) {
      // Chip tags are positions within the selection, not within the list: picking list positions
      // 2 and 5 gives tags "0" and "1". A position past the end of the list finds nothing and is
      // skipped.
      which.forEachIndexed { index, i ->
        activity.sort(activity.preferences.actions)
            .asSequence()
            .filterIndexed(SetupActionsIndexPredicate(i))
            .firstOrNull()
            ?.let {
              activity.actions = activity.actions + listOf(it)
              val title = activity.actionTitle(it) ?: ""
              activity.flexboxActions?.addFlexbox(title, toViewGroup = flexbox, tag = index.toString())
            }
      }
      activity.prepareActions()
    } else {
      // Placeholder chip shown while no action is selected
      activity.flexboxActions?.addFlexbox(activity.getString(R.string.example), toViewGroup = flexbox, hideRemove = true)
    }
    activity.onSave()
    return true
  }
}
