/*
 * Edits one SMS action held in the app preferences, or creates a new one, and saves it as the user
 * works. onCreate looks up the action by the id passed in the intent, fills the three inputs from
 * it and wires the listeners. Losing focus, the IME next and done keys and the floating button all
 * go through onSave. onSave validates every field, uses PartialSave to pick which fields must
 * pass, and then calls save, which rewrites the stored list. sms and smsId are shared state: once
 * the first save sets them, later saves update that same entry.
 */
package io.eri.app.sms.component.sms

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import io.eri.app.sms.R
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.dagger.component.ActivityComponent
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity

import java.util.UUID

import timber.log.Timber

class SMSActivity : BaseCompatActivity() {

    companion object {
        const val BUNDLE_SMS_ID = "BUNDLE_SMS_ID"
    }

    /**
     * Entry being edited; it stays null until it is found by id in onCreate or created by the
     * first save.
     */
    private var sms : SmsAction? = null
    private var smsId : String? = null
    /**
     * Lazy because findViewById only works after setContentView; every save reuses this single
     * Snackbar.
     */
    private val snackbar by lazy {
        Snackbar
                .make(findViewById<NestedScrollView>(R.id.container),
                        "", Snackbar.LENGTH_SHORT)
    }

    override fun onComponentCreated(component: ActivityComponent) {
        super.onComponentCreated(component)
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate inflates any views.
        setTheme(defaultThemeStyleRes)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms)
        setUseUpAsBack(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Add sms"
        smsId = intent.getStringExtra(BUNDLE_SMS_ID)
        if(smsId != null) {
            // If the id is not in the stored list, sms stays null and the first save creates a new
            // entry with a fresh id instead.
            preferences.smsActions.firstOrNull { smsId == it.id }?.let {
                sms = it
            }
        }
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            onSave(dismiss = true, partialSave = PartialSave.All)
        }
        setupUI()
        setupInputListeners()
    }

    /**
     * Each of the three inputs saves the field it owns when it loses focus and when the IME next
     * or done key is pressed; done also clears focus and hides the keyboard if the save succeeds.
     */
    private fun setupInputListeners() = listOf<EditText>(
            findViewById(R.id.nameInput),
            findViewById(R.id.smsNumberInput),
            findViewById(R.id.smsBodyInput)).forEach {
        editText -> editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(!hasFocus) {
                when(v.id) {
                    R.id.nameInput -> onSave(partialSave = PartialSave.Name)
                    R.id.smsNumberInput -> onSave(partialSave = PartialSave.SmsNumber)
                    R.id.smsBodyInput -> onSave(partialSave = PartialSave.SmsBody)
                }
            }
        }
        editText.setOnEditorActionListener {
            v, actionId, _ -> (return@setOnEditorActionListener when(actionId) {
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                    when(v.id) {
                        R.id.nameInput -> {
                            onSave(dismiss = actionId == EditorInfo.IME_ACTION_DONE, partialSave = PartialSave.Name)
                        }
                        R.id.smsNumberInput -> {
                            onSave(dismiss = actionId == EditorInfo.IME_ACTION_DONE, partialSave = PartialSave.SmsNumber)
                        }
                        R.id.smsBodyInput -> {
                            onSave(dismiss = actionId == EditorInfo.IME_ACTION_DONE, partialSave = PartialSave.SmsBody)
                        }
                    }
                    // Only "done" consumes the action; "next" lets focus move on
                    actionId == EditorInfo.IME_ACTION_DONE
                }
                else -> false
            })}
    }


    private fun setupUI() {
        sms?.let {
            findViewById<EditText>(R.id.nameInput).setText(it.name.toString(), TextView.BufferType.EDITABLE)
            findViewById<EditText>(R.id.smsNumberInput).setText(it.number.toString(), TextView.BufferType.EDITABLE)
            findViewById<EditText>(R.id.smsBodyInput).setText(it.body.toString(), TextView.BufferType.EDITABLE)
            Timber.d("setup fields - $it")
        }
    }

    /**
     * Leaving by back reports RESULT_CANCELED to the caller, while any saves made earlier stay in
     * preferences.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Clears the old error first so that a field which is now valid stops showing it; trimmed
     * input shorter than three characters fails, for example "Al".
     */
    private fun validateNameInput(input: String) : Boolean {
        findViewById<TextInputLayout>(R.id.nameInputLayout).error = null
        return (input.length >= 3)
                .also { result ->
                    if(!result) findViewById<TextInputLayout>(R.id.nameInputLayout).error = getString(R.string.error_invalid_phonecall_name)
                }
    }

    private fun validateSmsNumberInput(input: String) : Boolean {
        findViewById<TextInputLayout>(R.id.smsNumberInputLayout).error = null
        return (input.length >= 3)
                .also { result ->
                    if(!result) findViewById<TextInputLayout>(R.id.smsNumberInputLayout).error = getString(R.string.error_invalid_sms_number)
                }
    }

    private fun validateSmsBodyInput(input: String) : Boolean {
        findViewById<TextInputLayout>(R.id.smsBodyInputLayout).error = null
        return (input.length >= 3)
                .also { result ->
                    if(!result) findViewById<TextInputLayout>(R.id.smsBodyInputLayout).error = getString(R.string.error_invalid_sms_body)
                }
    }

    /**
     * All three validators run on every call, so error hints can appear on fields the user has not
     * reached yet; partialSave only decides which of the results must pass before save is called.
     */
    private fun onSave(dismiss: Boolean = false, partialSave: PartialSave = PartialSave.All) {
        val errorMessage = findViewById<TextView>(R.id.errorMessage)
        errorMessage.visibility = View.GONE
        val name = findViewById<EditText>(R.id.nameInput).text.trim().toString()
        val smsNumber = findViewById<EditText>(R.id.smsNumberInput).text.trim().toString()
        val smsBody = findViewById<EditText>(R.id.smsBodyInput).text.trim().toString()
        val nameValidation = validateNameInput(name)
        val smsValidation = validateSmsNumberInput(smsNumber)
        val smsBodyValidation = validateSmsBodyInput(smsBody)

        // Worked case: name "Mom", number "12" and body "Hello" give true, false and true.
        // SmsNumber does not save, SmsBody does, and All does, because All needs the name plus
        // either the number or the body.
        val saved = when(partialSave) {
            PartialSave.Name -> nameValidation.also { nameValidation -> if(nameValidation) {
                save(name, smsNumber, smsBody)
            }}
            PartialSave.SmsNumber -> (nameValidation && smsValidation).also { nameAndSmsValidation ->
                if(nameAndSmsValidation) {
                    save(name, smsNumber, smsBody)
                }
            }
            PartialSave.SmsBody -> (nameValidation && smsBodyValidation).also { nameAndSmsBodyValidation ->
                if(nameAndSmsBodyValidation) {
                    save(name, smsNumber, smsBody)
                }
            }
            PartialSave.All -> (nameValidation && (smsValidation || smsBodyValidation)).also { validation ->
                if(validation) {
                    save(name, smsNumber, smsBody)
                }
            }
        }
        if(saved) {
            if(dismiss) {
                currentFocus?.clearFocus()
                utils.hideKeyboard(this)
            }
            // Read before showing: the colour is set again each time, but the text is set and
            // shown only when no snackbar is visible, so back-to-back saves leave the visible one
            // as it is.
            val wasSnackBarShown = snackbar.isShown
            with(snackbar) {
                view.setBackgroundColor(ContextCompat.getColor(this@SMSActivity, R.color.colorGreen))
                if(!wasSnackBarShown) {
                    setText("Sms \"$name\" saved").show()
                }
            }
        }
    }

    /**
     * Rewrites the whole stored list. For a known entry it replaces the item whose id matches;
     * otherwise it builds a new SmsAction with a random UUID and appends it.
     */
    private fun save(name: String = "", smsNumber: String = "", smsBody: String = "") {
        val smsActions = preferences.smsActions.toMutableList()
        var autoCreate = false
        val newSmsList = if(smsId != null && this.sms != null) {
            smsActions.map {
                if(it.id == smsId) {
                    this.sms?.copy(name = name, number = smsNumber, body = smsBody)
                } else it
            }.mapNotNull { it }
        } else {
            autoCreate = true
            // Setting smsId and sms here sends every later save on this screen down the update
            // branch, so one screen creates at most one entry.
            smsId = UUID.randomUUID().toString()
            this.sms = SmsAction(
                    id = smsId,
                    name = name,
                    number = smsNumber,
                    body = smsBody)
            if(this.sms != null) smsActions.plus(this.sms!!) else listOf()
        }
        preferences.smsActions = newSmsList
        // Only a new entry gets a matching Action of type SMS whose foreignId points at it;
        // updates leave the actions list untouched.
        if(autoCreate) {
            preferences.actions = preferences.actions.plus(Action(
                    actionId = UUID.randomUUID().toString(),
                    actionType = ActionType.SMS,
                    foreignId = smsId!!))
        }
    }

    /**
     * Which fields must be valid for a save, chosen by the input that triggered it; All comes from
     * the floating button.
     */
    enum class PartialSave {
        Name, SmsNumber, SmsBody, All
    }

}
