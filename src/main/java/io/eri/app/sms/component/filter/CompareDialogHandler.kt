/*
 * Opens a dialog for creating or editing one compare rule of the filter screen and writes the
 * result back to the activity. The handler is itself a (String) -> Unit whose argument is the
 * compare id: a blank id starts a new rule, while an id found in activity.compares prefills the
 * text, field and matcher controls. CompareFromDialog turns the dialog's inputs into a compare.
 * Test runs that compare through CompareTestText against the sample number and message held on the
 * activity, and reruns it as the sample inputs change. OK replaces or appends the compare in
 * activity.compares, then calls prepareCompares and onSave before dismissing.
 */
package io.eri.app.sms.component.filter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import io.eri.app.sms.R
import io.eri.app.sms.api.CompareField
import io.eri.app.sms.api.CompareType
import timber.log.Timber

/**
 * Each invocation builds and shows a fresh dialog, so nothing carries over between openings except
 * the state kept on the activity.
 */
class CompareDialogHandler(private val activity: FilterActivity) : (String) -> Unit by ({ id ->
    val nameInput = activity.findViewById<EditText>(R.id.nameInput)
    nameInput.clearFocus()

    /**
     * The label is built from matches alone; number and message are accepted but not used.
     */
    fun matchLabel(number: String, message: String, matches: String? = null) =
        (matches?.let { "Matches: $it" }).toString()

    val processCompareValues = CompareFromDialog(activity, id)

    // One watcher per test input, kept for the dialog's lifetime so repeated tests replace it
    val watchers = mutableMapOf<Int?, TextWatcher>()

    /**
     * With autoDismiss off, the buttons never close the dialog on their own, so Test can be
     * pressed repeatedly and an OK whose compare comes back null leaves the dialog open.
     */
    val dialog = MaterialDialog.Builder(activity)
        .autoDismiss(false)
        .title(activity.getString(R.string.dialog_title_compare))
        .customView(R.layout.component_dialog_compare, true)
        .positiveText(activity.getString(R.string.ok))
        .neutralText(activity.getString(R.string.test))
        .negativeText(activity.getString(R.string.cancel))
        .onNegative { materialDialog, _ -> materialDialog.dismiss() }
        .onNeutral { materialDialog, _ ->
            processCompareValues(materialDialog)?.let { compare ->
                val testContainer = materialDialog.customView?.findViewById<LinearLayout>(R.id.testContainer)
                testContainer?.visibility = View.VISIBLE

                val testMessage = materialDialog.customView?.findViewById<TextView>(R.id.testMessage)
                testMessage?.text = ""

                testMessage?.text = matchLabel(
                    number = activity.testSMSNumber,
                    message = activity.testSMSMessage
                )

                val messageTestInput = materialDialog.customView?.findViewById<EditText>(R.id.messageTestInput)
                messageTestInput?.setText(activity.testSMSMessage)
                val numberTestInput = materialDialog.customView?.findViewById<EditText>(R.id.numberTestInput)
                numberTestInput?.setText(activity.testSMSNumber)

                watchers.apply {
                    arrayOf(messageTestInput, numberTestInput).forEach {
                        // The watcher from an earlier Test press is detached before a new one is
                        // stored under the same view id, so each input keeps a single watcher
                        // bound to the latest compare.
                        it?.removeTextChangedListener(this[it.id])
                        putAll(mapOf(it?.id to object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) { }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                // Both inputs are copied back to the activity on any keystroke, so
                                // the sample text survives into later openings of the dialog.
                                activity.testSMSMessage = messageTestInput?.text.toString()
                                activity.testSMSNumber = numberTestInput?.text.toString()
                                val matches = CompareTestText(
                                    text = activity.testSMSMessage,
                                    number = activity.testSMSNumber,
                                    compare = compare
                                )

                                testMessage?.text = matchLabel(
                                    matches = matches,
                                    number = activity.testSMSNumber,
                                    message = activity.testSMSMessage
                                )

                                Timber.d("Matches: $matches")
                            }
                        }))
                        it?.addTextChangedListener(this[it.id])
                    }
                }

                // The watchers only react to later edits, so the current samples are evaluated
                // once here to fill the label immediately.
                val matches = CompareTestText(
                    text = activity.testSMSMessage,
                    number = activity.testSMSNumber,
                    compare = compare
                )

                testMessage?.text = matchLabel(
                    matches = matches,
                    number = activity.testSMSNumber,
                    message = activity.testSMSMessage
                )

                Timber.d("Matches: $matches")
            }
        }
        .onPositive { materialDialog, _ ->
            processCompareValues(materialDialog)?.let {
                // The lookup uses the id of the compare just built; if one exists, the list is
                // mapped, and entries carrying the dialog's id are swapped for the new compare.
                // Otherwise the compare is appended.
                val replacePosition = activity.compares.find { condition -> condition.id == it.id }
                activity.compares = if (replacePosition != null) {
                    activity.compares.map { condition -> if (condition.id == id) it else condition }
                } else {
                    activity.compares + it
                }
                activity.prepareCompares()
                activity.onSave()
                materialDialog.dismiss()
            }
        }
        .build()

    /**
     * A blank id means a new compare, so the controls are left at their layout defaults.
     */
    id.takeIf { it.isNotBlank() }?.let {
        dialog.customView?.let { view ->
            val compareInput = view.findViewById<EditText>(R.id.compareInput)
            val compareMatcherGroup = view.findViewById<RadioGroup>(R.id.compareMatcherGroup)
            val compareFieldGroup = view.findViewById<RadioGroup>(R.id.compareFieldGroup)

            activity.compares.find { condition -> condition.id == it }?.let {
                compareInput?.setText(it.match.toString(), TextView.BufferType.EDITABLE)
                // Only PhoneNumber selects the number button; every other field falls back to the
                // message button.
                compareFieldGroup?.check(when (it.field) {
                    CompareField.PhoneNumber -> R.id.compareFieldNumber
                    else -> R.id.compareFieldMessage
                })

                // Only StartWith selects the starts-with button; every other type shows as regex.
                compareMatcherGroup?.check(when (it.type) {
                    CompareType.StartWith -> R.id.compareMatcherStartsWith
                    else -> R.id.compareMatcherRegEx
                })

                Timber.d("init custom view - $it")
            }
        }
    }

    dialog.show()
})
