package io.eri.app.sms.component.filter

internal class FilterActivitySetupSubscriptions3(private val dialog: FilterActivitySetupSubscriptions1) : Function1<String, Unit> {
  override fun invoke(input: String) {
    // Passes the input on unchanged to open the subscription dialog.
    dialog(input)
  }
}
