package io.eri.app.sms.component.filter

import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import io.eri.app.sms.R

/**
 * Opens the action picker with the current selection prechecked; key is not used.
 */
internal class ActionsDialog(val activity: FilterActivity) : Function1<String, Unit> {

  override fun invoke(key: String) {
    activity.findViewById<EditText>(R.id.nameInput).clearFocus()
    // Actions without a title stay as empty items, so positions match the sorted list used by
    // the callback.
    val actions = activity.sort(activity.preferences.actions).map {
      activity.actionTitle(it) ?: ""
    }
    MaterialDialog.Builder(activity)
        .title(activity.getString(R.string.dialog_title_action))
        .items(actions)
        .itemsCallbackMultiChoice(activity.selectedActionsIndices, ActionsSelectionCallback(this))
        .positiveText(activity.getString(R.string.ok))
        .negativeText(activity.getString(R.string.cancel))
        .show()
  }
}
