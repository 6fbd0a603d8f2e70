package io.eri.app.sms.component.filter

import android.view.View

internal class FilterActivitySetupSubscriptions4(private val dialog: FilterActivitySetupSubscriptions1) : View.OnClickListener {
  override fun onClick(it: View) {
    // The dialog ignores its string argument, so an empty one is enough.
    dialog("")
  }
}
