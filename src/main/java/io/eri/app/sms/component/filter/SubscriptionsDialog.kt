/*
 * Shows a multi-choice dialog of the activity's subscriptions with its selected indices
 * preselected. The string argument is ignored.
 */
package io.eri.app.sms.component.filter

import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import io.eri.app.sms.R

internal class SubscriptionsDialog(private val activity: FilterActivity) : Function1<String, Unit> {
  override fun invoke(s: String) {
    activity.findViewById<EditText>(R.id.nameInput).clearFocus()
    MaterialDialog.Builder(activity)
      .title(activity.getString(R.string.dialog_title_subscription))
      .items(activity.subscriptionsInternal.map {
        // Each label joins the non-null fields with "/". For example, display name X, a null
        // carrier, iccId 1 and a null number give "X/1".
        arrayOf(
          it.displayName,
          it.carrierName,
          it.iccId,
          it.number
        ).filterNotNull().joinToString("/")
      })
      .itemsCallbackMultiChoice(activity.selectedSubscriptionsIndices, SubscriptionSelectionCallback(activity))
      .positiveText(activity.getString(R.string.ok))
      .negativeText(activity.getString(R.string.cancel))
      .show()
  }
}
