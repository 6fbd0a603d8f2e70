/*
 * Holds small UI and text helpers.
 */
package io.eri.app.sms.common

import android.app.Activity
import android.content.Context
import android.util.Base64
import android.view.inputmethod.InputMethodManager
import io.eri.app.sms.ApplicationPreferences
import javax.inject.Inject

class Utils @Inject constructor(private val preferences: ApplicationPreferences) {

  fun hideKeyboard(activity: Activity) {
    // Check if a view has focus:
    val view = activity.window.currentFocus
    // With no focused view there is no window token, so nothing is hidden.
    if (view != null) {
      (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }

  /**
   * Base64 of the UTF-8 bytes with no line breaks, so "hi" becomes "aGk=".
   */
  fun encode(text: String): String {
    return String(Base64.encode(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)
  }
}
