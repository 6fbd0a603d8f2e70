/*
 * Loads the app's Roboto Light typeface from assets once and applies it to TextViews. It can also
 * replace a static default font field in Typeface through reflection, so system defaults render
 * with the app font.
 */
package io.eri.app.sms.common

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import io.eri.app.sms.dagger.PerApp
import timber.log.Timber
import javax.inject.Inject

class TypefaceUtils @Inject constructor(
  @PerApp private val context: Context
) {

  companion object {
    const val FONT_DEFAULT = "fonts/Roboto-Light.ttf"
    /**
     * This companion instance is separate from any instance that Dagger injects.
     */
    private var instance: TypefaceUtils? = null

    private fun applyTypeface(textView: TextView, typeface: Typeface) {
      textView.typeface = typeface
    }

    fun getInstance(context: Context): TypefaceUtils {
      synchronized(this) {
        if (instance == null) {
          instance = TypefaceUtils(context)
        }

        return instance!!
      }
    }
  }

  /**
   * Created on first use, so the asset is read only when a typeface is first needed.
   */
  val appTypeface: Typeface by lazy { createTypeface(FONT_DEFAULT) }

  fun applyAppTypeface(textView: TextView) {
    applyTypeface(textView, appTypeface)
  }

  /**
   * The argument must name a static field declared in Typeface. Any reflection failure is only
   * logged as a warning, and the system font is kept.
   */
  fun overrideAppFont(defaultFontNameToOverride: String) {
    try {
      val defaultFontTypefaceField = Typeface::class.java.getDeclaredField(defaultFontNameToOverride)
      defaultFontTypefaceField.isAccessible = true
      defaultFontTypefaceField.set(null, appTypeface)
    } catch (e: Exception) {
      Timber.w("Can't set custom font instead of $defaultFontNameToOverride")
    }

  }

  private fun createTypeface(fontName: String): Typeface =
      Typeface.createFromAsset(context.assets, fontName)
}
