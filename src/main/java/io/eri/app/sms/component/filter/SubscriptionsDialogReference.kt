/*
 * Forwards the string to the wrapped SubscriptionsDialog, which then shows the dialog.
 */
package io.eri.app.sms.component.filter

internal class SubscriptionsDialogReference(private val dialog: SubscriptionsDialog) : Function1<String, Unit> {
  override fun invoke(input: String) {
    dialog(input)
  }
}
