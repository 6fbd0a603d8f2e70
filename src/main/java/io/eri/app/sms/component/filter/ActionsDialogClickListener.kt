/*
 * Click handler that opens the actions dialog with an empty key.
 */
package io.eri.app.sms.component.filter

import android.view.View

internal class ActionsDialogClickListener(private val dialog: ActionsDialog) : View.OnClickListener {
  override fun onClick(v: View) {
    dialog.invoke("")
  }
}
