/*
 * Lets the user create or edit one phone call entry that is kept in preferences. An optional id
 * from the intent selects an existing entry, and its fields fill the two inputs. Focus loss, the
 * keyboard's Next or Done action and the floating button all go through onSave. onSave validates
 * both fields and calls save when the chosen PartialSave mode allows it. The first save of a new
 * entry creates its id, appends it and adds a matching Action; it also sets phoneCallId and
 * phoneCall, so later saves replace that entry instead of adding another.
 */
package io.eri.app.sms.component.phonecall

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import io.eri.app.sms.R
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.dagger.component.ActivityComponent
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity
import java.util.UUID
import kotlinx.android.synthetic.main.activity_phonecall.*
import timber.log.Timber

class PhoneCallActivity : BaseCompatActivity() {

  /**
   * Says which input triggered the save: Name needs only a valid name, while the other two modes
   * need both fields valid.
   */
  enum class PartialSave {
    Name,
    PhoneCallNumber,
    All,
  }

  companion object {
    const val BUNDLE_PHONECALL_ID = "BUNDLE_PHONECALL_ID"
  }

  /**
   * Both stay null until an existing entry is found or the first save creates one; save treats the
   * screen as an edit only when both are set.
   */
  private var phoneCallId: String? = null
  private var phoneCall: PhoneCall? = null
  /**
   * Lazy because container only exists after setContentView; the one Snackbar is reused for every
   * save message.
   */
  private val snackbar: Lazy<Snackbar> = lazy {
    Snackbar.make(container, "", Snackbar.LENGTH_SHORT)
  }

  override fun onComponentCreated(component: ActivityComponent) {
    super.onComponentCreated(component)
    component.inject(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(defaultThemeStyleRes)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_phonecall)
    setUseUpAsBack(true)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.title = "Add phone call"

    // If the id matches no stored entry, phoneCall stays null, so the first save treats this as
    // new and replaces phoneCallId with a fresh UUID.
    val bundlePhoneCallId: String? = intent.getStringExtra(BUNDLE_PHONECALL_ID)
    phoneCall = bundlePhoneCallId?.let { id ->
      preferences
        .phoneCalls
        .firstOrNull { id == it.id }
    }
    phoneCallId = bundlePhoneCallId

    fab.setOnClickListener { onSave(true, PartialSave.All) }

    setupUI()
    setupInputListeners()
  }

  private fun setupInputListeners() {
    arrayOf(
      nameInput,
      phoneCallInput
    ).forEach { input ->
      input.setOnFocusChangeListener { view, onFocus ->
        if (!onFocus) {
          // Focus left, apply data
          when (view.id) {
            R.id.nameInput -> onSave(partialSave = PartialSave.Name)
            R.id.phoneCallInput -> onSave(partialSave = PartialSave.PhoneCallNumber)
          }
        }
      }
      input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
          // Returning false for other actions leaves them to the default handling.
          if (actionId !in listOf(EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE)) {
            return false
          }
          val clearFocus = actionId == EditorInfo.IME_ACTION_DONE
          when (v.id) {
            R.id.nameInput -> onSave(clearFocus, PartialSave.Name)
            R.id.phoneCallInput -> onSave(clearFocus, PartialSave.PhoneCallNumber)
          }
          // Done consumes the event; Next returns false so the default focus move still happens,
          // which can fire the focus listener and save a second time.
          return clearFocus
        }
      })
    }
  }

  private fun setupUI() {
    phoneCall?.let { phoneCall ->
      nameInput.setText(phoneCall.name.toString(), TextView.BufferType.EDITABLE)
      phoneCallInput.setText(phoneCall.number.toString(), TextView.BufferType.EDITABLE)
      Timber.d("setup fields - $phoneCall")
    }
  }

  override fun onBackPressed() {
    setResult(Activity.RESULT_CANCELED)
    super.onBackPressed()
  }

  /**
   * The name must have at least three characters after trimming, so "Al" fails and shows the
   * error. The error is cleared first, so a corrected input loses its old message.
   */
  private fun validateNameInput(newPhoneCallName: String): Boolean {
    nameInputLayout.error = null
    return (newPhoneCallName.length >= 3)
      .also { inputValid ->
        if (!inputValid) {
          nameInputLayout.error = getString(R.string.error_invalid_phonecall_name)
        }
      }
  }

  /**
   * Applies the same three-character rule to the number, so "112" passes.
   */
  private fun validatePhoneNumberInput(newPhoneCallName: String): Boolean {
    phoneCallInputLayout.error = null
    return (newPhoneCallName.length >= 3)
      .also { inputValid ->
        if (!inputValid) {
          phoneCallInputLayout.error = getString(R.string.error_invalid_phonecall_number)
        }
      }
  }

  private fun onSave(
    clearFocus: Boolean = false,
    partialSave: PartialSave = PartialSave.All
  ) {
    errorMessage.visibility = View.GONE

    val newPhoneCallName: String = nameInput
      .text
      .toString()
      .trim()

    val newPhoneCallNumber: String = phoneCallInput
      .text
      .toString()
      .trim()

    // Both checks run on every call, so both error labels refresh even when only the name is being
    // saved.
    val isNewPhoneCallNameValid: Boolean = validateNameInput(newPhoneCallName)
    val isNewPhoneCallNumberValid: Boolean = validatePhoneNumberInput(newPhoneCallNumber)

    val somethingWasSaved: Boolean = when (partialSave) {
      // A name-only save stores whatever number is present, even an empty or invalid one.
      PartialSave.Name -> isNewPhoneCallNameValid
        .also { validName ->
          if (validName) {
            save(newPhoneCallName, newPhoneCallNumber)
          }
        }
      PartialSave.PhoneCallNumber -> (isNewPhoneCallNameValid && isNewPhoneCallNumberValid)
        .also { valid ->
          if (valid) {
            save(newPhoneCallName, newPhoneCallNumber)
          }
        }
      PartialSave.All -> (isNewPhoneCallNameValid && isNewPhoneCallNumberValid)
        .also { valid ->
          if (valid) {
            save(newPhoneCallName, newPhoneCallNumber)
          }
        }
    }

    if (somethingWasSaved) {
      if (clearFocus) {
        currentFocus?.clearFocus()
        utils.hideKeyboard(this)
      }

      // If the Snackbar is already visible, only its colour is set and the text is left alone, so
      // a repeated save does not restart it.
      val snackbarShown: Boolean = snackbar.value.isShown
      snackbar
        .value
        .view
        .setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen))
      if (!snackbarShown) {
        snackbar
          .value
          .setText("PhoneCall \"$newPhoneCallName\" saved")
          .show()
      }
    }
  }

  private fun save(
    name: String = "",
    phoneCallNumber: String = ""
  ) {
    val phoneCalls = preferences
      .phoneCalls
      .toMutableList()
    val isEdit = phoneCallId != null && phoneCall != null
    // The matching entry is replaced by a copy of phoneCall with the new name and number, so its
    // id and any other fields are kept.
    val updatedPhoneCalls: List<PhoneCall> = if (isEdit) {
      // Replace the edited entry with an updated copy of the current phone call
      phoneCalls.mapNotNull { call ->
        if (call.id == phoneCallId) {
          phoneCall?.copy(
            name = name,
            number = phoneCallNumber
          )
        } else {
          call
        }
      }
    } else {
      val uuid = UUID
        .randomUUID()
        .toString()
      // Set before the list is stored so the next save sees an edit and does not append a
      // duplicate.
      phoneCallId = uuid
      phoneCall = PhoneCall(uuid, name, phoneCallNumber)
      phoneCall?.let { phoneCalls + it } ?: emptyList()
    }
    preferences.phoneCalls = updatedPhoneCalls

    // The Action is added only when the entry is first created, and it points at the new phone
    // call through the same id.
    if (!isEdit) {
      // Add PhoneCall to actions
      preferences.actions = preferences
        .actions
        .toMutableList()
        .apply {
          add(
            Action(
              UUID
                .randomUUID()
                .toString(),
              ActionType.PhoneCall,
              phoneCallId
            )
          )
        }
    }
  }

}
