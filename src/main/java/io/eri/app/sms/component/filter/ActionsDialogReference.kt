/*
 * Passes any key unchanged straight to the actions dialog's invoke method.
 */
package io.eri.app.sms.component.filter

internal class ActionsDialogReference(private val dialog: ActionsDialog) : Function1<String, Unit> {
  override fun invoke(key: String) {
    dialog.invoke(key)
  }
}
