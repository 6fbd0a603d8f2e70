/*
 * Reads the compare editor dialog and turns its inputs into a Compare, or returns null after
 * showing why. Earlier errors and test output are cleared first. The text, the field choice and
 * the matcher choice are then checked in that order, stopping at the first failure. A non-blank
 * key yields an updated copy of the compare with that id; otherwise a new compare with a random
 * UUID is built.
 */
package io.eri.app.sms.component.filter

import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import io.eri.app.sms.R
import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.CompareField
import io.eri.app.sms.api.CompareType
import java.util.UUID

internal class CompareFromDialog(
    private val activity: FilterActivity,
    private val key: String
) : (MaterialDialog) -> Compare? {

  @Suppress("ComplexMethod")
  override fun invoke(dialog: MaterialDialog): Compare? {
    // If any expected view is missing, the read ends with null and no error is shown.
    val view = dialog.customView ?: return null
    val testView: LinearLayout = view.findViewById(R.id.testContainer) ?: return null
    val testMessage: TextView = view.findViewById(R.id.testMessage) ?: return null
    val compareError: TextView = view.findViewById(R.id.compareError) ?: return null
    val compareInputLayout: TextInputLayout = view.findViewById(R.id.compareInputLayout) ?: return null
    val compareInput: EditText = view.findViewById(R.id.compareInput) ?: return null
    val matcherGroup: RadioGroup = view.findViewById(R.id.compareMatcherGroup) ?: return null
    val fieldGroup: RadioGroup = view.findViewById(R.id.compareFieldGroup) ?: return null
    compareError.visibility = View.GONE
    testView.visibility = View.GONE
    testMessage.text = ""
    compareInputLayout.error = null
    // The text is trimmed, so input of only spaces counts as empty.
    val compare = compareInput.text.toString().trim()
    return if (compare.isEmpty()) {
      compareInputLayout.error = activity.getString(R.string.error_invalid_compare)
      null
    } else {
      // With no button checked, the id is -1, findViewById finds nothing, and the field counts as
      // missing.
      val fieldId: Int = fieldGroup.checkedRadioButtonId
      val field: CompareField?
      val fieldButton: RadioButton? = view.findViewById(fieldId)
      if (fieldButton == null) {
        field = null
      } else {
        // The button's tag must name a CompareField constant exactly; otherwise valueOf throws.
        field = CompareField.valueOf(fieldButton.tag.toString())
      }
      if (field == null) {
        compareError.text = activity.getString(R.string.error_invalid_comparefield)
        compareError.visibility = View.VISIBLE
        null
      } else {
        val type: CompareType?
        val matcherId: Int = matcherGroup.checkedRadioButtonId
        val matcherButton: RadioButton? = view.findViewById(matcherId)
        if (matcherButton == null) {
          type = null
        } else {
          // Same rule as the field: the tag must name a CompareType constant.
          type = CompareType.valueOf(matcherButton.tag.toString())
        }
        if (type == null) {
          compareError.text = activity.getString(R.string.error_invalid_compareoption)
          compareError.visibility = View.VISIBLE
          null
        } else {
          // A non-blank key edits the existing compare, otherwise a new one is created
          if (key.isNotBlank()) {
            // The lazy sequence stops at the first id match and returns its updated copy; if no
            // compare has this id, the result is null. activity.compares itself is not changed
            // here.
            activity.compares.asSequence()
                .map {
                  return@map if (it.id == key) {
                    it.copy(id = it.id, field = field, match = compare, type = type)
                  } else {
                    it
                  }
                }.firstOrNull {
                  it.id == key
                }
          } else {
            Compare(UUID.randomUUID().toString(), field, compare, type)
          }
        }
      }
    }
  }
}
