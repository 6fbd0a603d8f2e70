/*
 * Formats one capture group; for example, index 1 and "42" give "$1=42".
 */
package io.eri.app.sms.component.filter

internal object GroupValueFormatter : Function2<Int, String, String> {
  override fun invoke(index: Int, matchValue: String): String {
    return "$$index=$matchValue"
  }
}
