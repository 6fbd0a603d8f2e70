/*
 * Screen for creating or editing one webhook kept in `preferences.webhooks`. It saves each change
 * as it happens: leaving a field, pressing Done or Next, changing the method, ticking the
 * checkbox, or adding or removing a header. `onCreate` looks up the webhook from the intent id,
 * fills the method spinner, and builds the header chips through `Flexbox`. It then fills the
 * fields and only after that attaches the listeners, so filling the fields does not itself cause
 * saves. `webhook`, `webhookId` and `headers` are shared by the header dialog, the chips and
 * `save`. The first save without a matching id creates the record and sets `webhookId`, so every
 * later save edits it in place.
 */
package io.eri.app.sms.component.webhook

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexboxLayout

import io.eri.app.aupair.common.Flexbox
import io.eri.app.sms.R
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.Header
import io.eri.app.sms.api.Method
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.dagger.component.ActivityComponent
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity

import java.util.UUID

import timber.log.Timber

class WebhookActivity : BaseCompatActivity() {

    /**
     * Created in `setupHeaders`; `prepareHeaders` uses a safe call, so it draws no chips if it
     * runs before this is set.
     */
    private var flexboxHeaders: Flexbox? = null
    /**
     * The record being edited, either loaded in `onCreate` or created by the first `save`; while
     * it and `webhookId` are both non-null, `save` takes the edit branch.
     */
    private var webhook: WebHook? = null
    private var webhookId: String? = null


    companion object {
        const val BUNDLE_WEBHOOK_ID = "BUNDLE_WEBHOOK_ID"
    }

    /**
     * Lets the Dagger component inject this activity before the rest of `onCreate` runs.
     */
    override fun onComponentCreated(component: ActivityComponent) {
        super.onComponentCreated(component)

        component.inject(this)
    }


    /**
     * Lazy so that the container lookup happens after `setContentView`; one `Snackbar` is reused
     * for every "saved" message.
     */
    private val snackbar = lazy {
        Snackbar.make(findViewById<NestedScrollView>(R.id.container), "", Snackbar.LENGTH_SHORT)
    }

    /**
     * Working copy of the headers; the header dialog and chip removal replace it, and each `save`
     * writes it into the stored webhook.
     */
    var headers = listOf<Header>()


    /**
     * Stays `INVALID_POSITION` until the spinner's first selection callback, which only records
     * the position, so that the initial selection does not trigger a save.
     */
    private var previousMethod = AdapterView.INVALID_POSITION

    /**
     * Names the field that triggered a save; `onSave` uses it to pick which validations must pass.
     */
    enum class PartialSave {
        Name, Url, Body, Method, ForceEncodingVariables, All
    }

    /**
     * Enum `sorted()` orders by declaration order; spinner positions index this list directly, so
     * the adapter and `methods[pos]` must stay in the same order.
     */
    private val methods = Method.values().filter {
        it != Method.Undefined
    }.sorted()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(defaultThemeStyleRes)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webhook)

        setUseUpAsBack(true)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Add webhook"

        // When no stored webhook has this id, `webhook` stays null and the form starts empty, but
        // `webhookId` keeps the intent value until the first save replaces it.
        webhookId = intent.getStringExtra(BUNDLE_WEBHOOK_ID)
        webhookId?.let { id ->
            preferences.webhooks.firstOrNull {
                id == it.id
            }?.let { webhook ->
                this.webhook = webhook
                headers = webhook.headers ?: emptyList()
            }
        }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // The floating button saves with every check and also clears focus and hides the
            // keyboard.
            onSave(true, PartialSave.All)
        }

        // Setup the different methods available in spinner
        methods.map {
            it.name
        }.let { methods ->

            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, methods)
            // The adapter lists the names in the same order as `methods`, so a spinner position
            // maps straight back to a `Method`.
            findViewById<Spinner>(R.id.methodSpinner)?.adapter = adapter
        }

        // Must run before `setupUI`, because `setupUI` calls `prepareHeaders`, which needs
        // `flexboxHeaders`.
        setupHeaders()

        setupUI()

        // Attached after `setupUI` has set the selection, so only real user changes past the first
        // callback reach `onSave`.
        setupMethodListener()

        setupInputListeners()
    }

    private fun setupMethodListener() {

        findViewById<Spinner>(R.id.methodSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Example: the first callback at position 2 only stores 2; the user then picks 0,
            // which differs, so the method is saved.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {

                if (previousMethod == AdapterView.INVALID_POSITION) {
                    previousMethod = pos
                    return
                }
                // Choosing the already selected method again does not save.
                if (previousMethod == pos) {
                    previousMethod = pos
                    return
                }

                previousMethod = pos

                onSave(true, PartialSave.Method)
            }

        }

    }

    private fun setupInputListeners() {

        val editTexts = arrayOf<EditText>(
                findViewById(R.id.nameInput),
                findViewById(R.id.urlInput),
                findViewById(R.id.bodyInput)
        )

        editTexts.forEach { editText ->

            editText.setOnFocusChangeListener { view, hasFocus ->

                if (!hasFocus) {
                    when (view.id) {
                        R.id.nameInput -> onSave(partialSave = PartialSave.Name)
                        R.id.urlInput -> onSave(partialSave = PartialSave.Url)
                        R.id.bodyInput -> onSave(partialSave = PartialSave.Body)
                    }
                }
            }


            // Done saves, clears focus and returns true to consume the action; Next saves but
            // returns false so the system still moves focus to the next field.
            editText.setOnEditorActionListener { view, actionId, keyEvent ->

                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE || actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT) {

                    val clearFocus = actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE

                    when (view.id) {
                        R.id.nameInput -> onSave(clearFocus, PartialSave.Name)
                        R.id.urlInput -> onSave(clearFocus, PartialSave.Url)
                        R.id.bodyInput -> onSave(clearFocus, PartialSave.Body)
                    }

                    clearFocus
                } else {
                    false
                }
            }
        }

        // `setupUI` sets the checked state before this listener exists, so loading a webhook does
        // not save.
        findViewById<CheckBox>(R.id.forceEncodingVariables).setOnCheckedChangeListener { buttonView, isChecked ->
            onSave(partialSave = PartialSave.ForceEncodingVariables)
        }
    }

    /**
     * Rebuilds every header chip from `headers`. An empty list shows one example hint with no
     * remove control. Otherwise each chip shows "key/value", for example "Accept/json", and is
     * tagged with the header id.
     */
    fun prepareHeaders() {

        val flexboxLayout = findViewById<FlexboxLayout>(R.id.headersLayout)

        // Clears old chips first, so repeated calls do not duplicate them.
        flexboxLayout.removeAllViewsInLayout()

        if (headers.isEmpty()) {
            val hint = getString(R.string.example)
            flexboxHeaders?.addFlexbox(hint, null, flexboxLayout, hideRemove = true)
        } else {

            headers.forEach { header ->
                val text = "${header.key}/${header.value}"
                flexboxHeaders?.addFlexbox(text, null, flexboxLayout, tag = header.id)
            }
        }

    }

    /**
     * Fills the fields only when an existing webhook was found; header chips are drawn either way.
     */
    private fun setupUI() {

        webhook?.let { webhook ->

            findViewById<EditText>(R.id.nameInput).setText(webhook.name.toString(), TextView.BufferType.EDITABLE)
            findViewById<EditText>(R.id.urlInput).setText(webhook.url.toString(), TextView.BufferType.EDITABLE)
            findViewById<EditText>(R.id.bodyInput).setText(webhook.body.toString(), TextView.BufferType.EDITABLE)

            findViewById<EditText>(R.id.urlInput).setRawInputType(InputType.TYPE_TEXT_VARIATION_URI)
            findViewById<EditText>(R.id.bodyInput).setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

            findViewById<CheckBox>(R.id.forceEncodingVariables).isChecked = webhook.forceEncodingVariables ?: false
            // Selects the stored method by its index in `methods`, the same list that backs the
            // spinner.
            findViewById<Spinner>(R.id.methodSpinner).setSelection(methods.indexOf(webhook.method))


            Timber.d("setup fields - $webhook")
        }

        prepareHeaders()

    }

    private fun setupHeaders() {

        // A blank `headerId` opens the dialog to add a header; a non-blank one edits the header
        // with that id.
        val showDialog = { headerId: String ->

            val dialog = MaterialDialog.Builder(this)
                    .autoDismiss(false)
                    .title(getString(R.string.dialog_title_header))
                    .customView(R.layout.component_dialog_header, true)
                    .positiveText(getString(R.string.ok))
                    .negativeText(getString(R.string.cancel))
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                    }
                    .onPositive { dialog, which ->

                        val errorMessage = dialog.customView?.findViewById<View>(R.id.errorMessage) as? TextView ?: return@onPositive
                        // If any expected view is missing from the dialog layout, the OK press
                        // does nothing.
                        val inputKeyLayout = dialog.customView?.findViewById<View>(R.id.keyInputLayout) as? TextInputLayout ?: return@onPositive
                        val keyInput = dialog.customView?.findViewById<View>(R.id.keyInput) as? EditText ?: return@onPositive
                        val inputValueLayout = dialog.customView?.findViewById<View>(R.id.valueInputLayout) as? TextInputLayout ?: return@onPositive
                        val valueInput = dialog.customView?.findViewById<View>(R.id.valueInput) as? EditText ?: return@onPositive

                        errorMessage.visibility = View.GONE
                        inputKeyLayout.error = null
                        val key = keyInput.text.toString().trim()

                        // Both key and value must be at least 2 characters after trimming; " a "
                        // becomes "a" and is rejected with an error on that field while the dialog
                        // stays open.
                        val validKey = key.length >= 2

                        if (!validKey) inputKeyLayout.error = getString(R.string.error_invalid_header_key)

                        inputValueLayout.error = null
                        val value = valueInput.text.toString().trim()

                        val validValue = value.length >= 2
                        if (!validValue) inputValueLayout.error = getString(R.string.error_invalid_header_value)

                        if (validValue && validKey) {


                            // Editing keeps the header's id and replaces only its key and value;
                            // adding appends a header with a random UUID.
                            headers = if (!headerId.isBlank()) {

                                headers.map { currentHeader ->

                                    if (currentHeader.id == headerId) {

                                        currentHeader.copy(key = key, value = value)
                                    } else {
                                        currentHeader
                                    }

                                }

                            } else {

                                headers + listOf(Header(UUID.randomUUID().toString(), key, value))
                            }

                            prepareHeaders()

                            // Uses `PartialSave.All`, so the new headers are stored only when the
                            // rest of the form passes its checks; the dialog closes either way
                            // once the header is valid.
                            onSave()

                            dialog.dismiss()
                        }
                    }
                    .build()

            if (!headerId.isBlank()) {

                // When editing, fills the dialog inputs with the current key and value before
                // showing it.
                dialog.customView?.let { customView ->

                    val keyInput = customView.findViewById<View>(R.id.keyInput) as? EditText
                    val valueInput = customView.findViewById<View>(R.id.valueInput) as? EditText

                    headers.firstOrNull { it.id == headerId }?.let { header ->


                        keyInput?.setText(header.key.toString(), TextView.BufferType.EDITABLE)
                        valueInput?.setText(header.value.toString(), TextView.BufferType.EDITABLE)


                        Timber.d("init custom view - $header")
                    }

                }
            }

            dialog.show()
        }

        // Removing a chip drops the header with that id, redraws the chips and saves; tapping a
        // chip opens the edit dialog for its id.
        flexboxHeaders = Flexbox(removeListener = { headerId ->

            headers = headers.filter { it.id != headerId }

            prepareHeaders()

            onSave()

        }, activity = this, defaultListener = {
            showDialog(it)
        })


        findViewById<ImageButton>(R.id.headersButton).setOnClickListener {
            // An empty id means the dialog adds a new header.
            showDialog("")
        }
    }


    override fun onBackPressed() {
        // Reports cancelled even though changes may already have been written to preferences by
        // the automatic saves.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }


    private fun validateNameInput(name: String): Boolean {

        val inputLayout = findViewById<TextInputLayout>(R.id.nameInputLayout)
        inputLayout.error = null
        // Names must be at least 3 characters after trimming.
        val valid = name.length >= 3

        if (!valid) inputLayout.error = getString(R.string.error_invalid_webhookname)

        return valid
    }

    private fun validateUrlInput(url: String): Boolean {

        val inputLayout = findViewById<TextInputLayout>(R.id.urlInputLayout)
        inputLayout.error = null

        // Only the length is checked, at least 3 characters; the URL format is not checked.
        val valid = url.length >= 3

        if (!valid) inputLayout.error = getString(R.string.error_invalid_url)

        return valid
    }

    private fun validateBodyInput(body: String): Boolean {

        val inputLayout = findViewById<TextInputLayout>(R.id.bodyInputLayout)
        inputLayout.error = null

        // An empty body is allowed; otherwise it needs at least 3 characters, so "ab" fails and ""
        // passes.
        val valid = body.isNotBlank() && body.length >= 3 || body.isBlank() // allow empty body

        if (!valid) inputLayout.error = getString(R.string.error_invalid_body)

        return valid
    }

    /**
     * Always reports the method as valid and returns the `methods` entry at the spinner's current
     * position.
     */
    private fun validateMethodSelected(): Pair<Boolean, Method> {

        val pos = findViewById<Spinner>(R.id.methodSpinner).selectedItemPosition
        val method = methods[pos]

        return Pair(true, method)
    }

    /**
     * Reads and validates every field on each call, so error messages update on all fields even
     * when only one of them triggered the save.
     */
    private fun onSave(clearFocus: Boolean = false, partialSave: PartialSave = PartialSave.All) {

        val errorMessage = findViewById<TextView>(R.id.errorMessage)
        errorMessage.visibility = View.GONE


        val name = findViewById<EditText>(R.id.nameInput).text.toString().trim()
        val url = findViewById<EditText>(R.id.urlInput).text.toString().trim()
        val body = findViewById<EditText>(R.id.bodyInput).text.toString().trim()
        val forceEncodingVariables = findViewById<CheckBox>(R.id.forceEncodingVariables).isChecked


        val isValidName = validateNameInput(name)
        val isValidUrl = validateUrlInput(url)
        val isValidBody = validateBodyInput(body)
        val (isValidMethod, method) = validateMethodSelected()

        fun save() {

            save(name, url, body, method, forceEncodingVariables)
        }

        // True when the data was written; it controls the focus clearing and the "saved" snackbar,
        // and does not close the activity.
        val shouldFinish = when (partialSave) {
            PartialSave.Name -> {
                if (isValidName) {
                    save()
                }

                isValidName
            }
            PartialSave.Url -> {

                // Example: leaving the URL field with the name "ab" fails the name check, so
                // nothing is saved and no snackbar appears.
                val valid = isValidName && isValidUrl

                if (valid) {
                    save()
                }

                valid
            }
            PartialSave.Body -> {

                val valid = isValidName && isValidBody

                if (valid) {
                    save()
                }

                valid
            }
            PartialSave.Method -> {

                val valid = isValidName && isValidMethod

                if (valid) {
                    save()
                }

                valid

            }

            PartialSave.ForceEncodingVariables -> {
                if (isValidName) {
                    save()
                }

                isValidName
            }
            PartialSave.All -> {

                // `validateMethodSelected` always reports true, so in this case only a valid name
                // is required.
                val valid = isValidName && (isValidUrl || isValidBody || isValidMethod)

                if (valid) {
                    save()
                }

                valid
            }
        }


        if (shouldFinish) {

            // Only the Done action and the floating button ask for this; focus loss and Next leave
            // focus where it is.
            if (clearFocus) {
                if (currentFocus != null) currentFocus.clearFocus()

                utils.hideKeyboard(this)
            }

            // The message is skipped while a snackbar is already visible, so rapid saves do not
            // restart it.
            val isShown = snackbar.value.isShown

            snackbar.value.view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen))

            if (!isShown) {
                snackbar.value.setText("Webhook \"$name\" saved").show()
            }
        }
    }

    /**
     * Rewrites the whole webhook list in `preferences` on every call.
     */
    private fun save(name: String = "", url: String = "", body: String = "", methodOption: Method = Method.Get, forceEncodingVariables: Boolean = false) {

        val newList = preferences.webhooks.toMutableList()

        val isEditing = webhookId != null && webhook != null

        preferences.webhooks = if (isEditing) {

            // Replaces the entry with the matching id by a copy of `webhook` carrying the form's
            // values and the current headers; other fields of the record keep their values.
            newList.mapNotNull { webhook ->

                if (webhook.id == webhookId) {
                    this@WebhookActivity.webhook?.copy(name = name, method = methodOption, url = url, body = body, headers = headers, forceEncodingVariables = forceEncodingVariables)
                } else {
                    webhook
                }

            }

        } else {

            // The first save creates an id and stores it in both `webhookId` and `webhook`, so
            // later saves in this screen update this entry instead of adding another.
            val uuid = UUID.randomUUID().toString()
            webhookId = uuid
            val newWebhook = WebHook(uuid, name, methodOption, url, body, headers, forceEncodingVariables)
            webhook = newWebhook

            newList + newWebhook
        }

        // Only a newly created webhook also gets a new `Action` of type `Webhook` linked to its
        // id, so each webhook made here gets exactly one action.
        if (!isEditing) {
            preferences.actions += Action(UUID.randomUUID().toString(), ActionType.Webhook, webhookId)
        }


        Timber.d("-- save --")
    }


}
