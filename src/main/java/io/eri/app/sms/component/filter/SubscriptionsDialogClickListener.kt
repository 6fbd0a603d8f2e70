/*
 * A click opens the subscriptions dialog, passing an empty string that the dialog ignores.
 */
package io.eri.app.sms.component.filter

import android.view.View

internal class SubscriptionsDialogClickListener(private val dialog: SubscriptionsDialog) : View.OnClickListener {
  override fun onClick(it: View) {
    dialog("")
  }
}
