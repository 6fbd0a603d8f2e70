/*
 * Edits one filter in preferences.filters and writes it back after every change, so the fab only
 * adds clearing focus and hiding the keyboard. onCreate loads the filter named by the intent extra
 * into the compares, subscriptions and actions working lists, then each setup method builds a
 * Flexbox of chips and a dialog for one list. After any change, a prepare method redraws that
 * list's chips in full. Removing a chip rebuilds the working list and calls onSave. SIMs and
 * actions are held as positions, in the device's SIM list and in the sorted stored actions;
 * removal maps those positions back to objects before saving.
 */
package io.eri.app.sms.component.filter

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import io.eri.app.aupair.common.Flexbox
import io.eri.app.sms.R
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.SubscriptionInfo
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.SMSUtils
import io.eri.app.sms.dagger.component.ActivityComponent
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity
import java.util.UUID

/**
 * Creates or edits one filter: its name, compares, SIMs and actions. Every change is saved at once,
 * as soon as the name is valid.
 */
class FilterActivity : BaseCompatActivity() {

  companion object {
    /**
     * Intent extra holding the id of the filter to edit. Without the extra, or with an unknown id,
     * the screen starts a new filter.
     */
    const val BUNDLE_FILTER_ID = "BUNDLE_FILTER_ID"
  }

  /**
   * Null until a new filter's first successful save. From then on it holds the stored copy, so
   * later saves replace that entry by id instead of appending another.
   */
  private var filter: Filter? = null

  /**
   * Working lists that onSave copies into the filter. onCreate fills them from the stored filter
   * and reads null lists as empty.
   */
  var compares = listOf<Compare>()
  var subscriptions = listOf<SubscriptionInfo>()
  var actions = listOf<Action>()

  /**
   * The device's SIMs, in the order the SIM dialog lists them.
   */
  var subscriptionsInternal = listOf<SubscriptionInfo>()

  /**
   * The chosen entries' positions in the SIM dialog and in the sorted actions of the action dialog.
   */
  var selectedSubscriptionsIndices: Array<Int>? = null
  /**
   * With sorted actions [A, B, C] and chosen actions [C, A], this holds [2, 0]. The chips follow
   * this array's order, not the sorted order.
   */
  var selectedActionsIndices: Array<Int>? = null

  /**
   * The sample SMS of the compare dialog's Test.
   */
  var testSMSNumber = "00491523456789"
  var testSMSMessage = "run test request with test message"

  /**
   * Chip builders, created in the setup methods. Until then the prepare methods' ?. calls add no
   * chips.
   */
  private var flexboxCompares: Flexbox? = null
  var flexboxSubscriptions: Flexbox? = null
  var flexboxActions: Flexbox? = null

  /**
   * Lazy because R.id.container only exists after setContentView. Every save reuses this one
   * snackbar.
   */
  private val snackbar by lazy {
    Snackbar.make(findViewById<View>(R.id.container), "", Snackbar.LENGTH_SHORT)
  }

  override fun onComponentCreated(component: ActivityComponent) {
    super.onComponentCreated(component)
    component.inject(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so the views inflated from then on use it.
    setTheme(defaultThemeStyleRes)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_filter)
    setUseUpAsBack(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.title = "Add filter"

    // A missing extra leaves filter null, and the working lists stay empty.
    val filterId: String? = intent.getStringExtra(BUNDLE_FILTER_ID)
    filter = preferences.filters.firstOrNull { it.id == filterId }
    filter?.let {
      findViewById<EditText>(R.id.nameInput).setText(it.name.toString(), TextView.BufferType.EDITABLE)
      compares = it.compares.orEmpty()
      subscriptions = it.subscriptions.orEmpty()
      actions = it.actions.orEmpty()
    }

    findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { onSave(clearFocus = true) }
    // Setup runs after the stored lists are loaded, so the first chips reflect the stored filter.
    setupNameInput()
    setupCompares()
    setupSubscriptions()
    setupActions()
  }

  override fun onBackPressed() {
    // Runs for the up arrow too, since setUseUpAsBack routes it here. By then, every change with a
    // valid name is already stored.
    setResult(Activity.RESULT_CANCELED)
    super.onBackPressed()
  }

  /**
   * Orders actions by type, then id: the order of the action dialog's items.
   */
  fun sort(actions: List<Action>) = actions.sortedWith(compareBy(ActionTypeSortKey, ActionIdSortKey))

  /**
   * "Type / name" of the action's target; null when the target is not stored.
   */
  fun actionTitle(action: Action): String? {
    // Null when the action has no type or no foreign id, or when actionBy returns none of the
    // three target types.
    val type = action.actionType ?: return null
    val name = when (val target = preferences.actionBy(action.foreignId ?: return null, type)) {
      is PhoneCall -> target.name
      is WebHook -> target.name
      is SmsAction -> target.name
      else -> return null
    }
    // For example, a webhook target named "Hook" gives "Webhook / Hook".
    return "${type.name} / $name"
  }

  private fun setupNameInput() {
    val nameInput = findViewById<EditText>(R.id.nameInput)
    // Leaving the name field stores the filter.
    nameInput.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) onSave() }
    nameInput.setOnEditorActionListener { _, actionId, _ ->
      when (actionId) {
        // NEXT saves without clearing focus and returns false, so the keyboard's default move to
        // the next field still happens. DONE clears focus itself and returns true to mark the
        // event handled.
        EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
          onSave(clearFocus = actionId == EditorInfo.IME_ACTION_DONE)
          actionId == EditorInfo.IME_ACTION_DONE
        }
        else -> false
      }
    }
  }

  private fun setupCompares() {
    val dialog = CompareDialogHandler(this)
    // prepareCompares tags each compare chip with the compare's id, so the remove listener
    // receives an id and drops the compare that has it.
    flexboxCompares = Flexbox(removeListener = { compareId ->
      compares = compares.filter { it.id != compareId }
      prepareCompares()
      onSave()
    }, activity = this, defaultListener = DialogKeyReference(dialog))
    findViewById<View>(R.id.comparesButton).setOnClickListener(NewCompareClickListener(dialog))
    prepareCompares()
  }

  /**
   * One chip per compare, tagged with its id; the example chip when there is none.
   */
  fun prepareCompares() {
    val layout = findViewById<FlexboxLayout>(R.id.comparesLayout)
    // All chips are removed before rebuilding, so each call leaves one chip per compare, or the
    // example chip alone.
    layout.removeAllViewsInLayout()
    if (compares.isEmpty()) {
      // The example chip has no tag and no remove button.
      flexboxCompares?.addFlexbox(getString(R.string.example), toViewGroup = layout, hideRemove = true)
    }
    compares.forEach {
      flexboxCompares?.addFlexbox(it.match.toString(), "${it.field} - ${it.type}", layout, tag = it.id)
    }
  }

  private fun setupSubscriptions() {
    subscriptionsInternal = SMSUtils.subscriptionsInfo(this)
    // Stored SIMs are matched to the device's SIMs by iccId. A stored SIM with no match gives -1,
    // which is filtered out, so it gets no chip.
    selectedSubscriptionsIndices = subscriptions.map { subscription ->
      subscriptionsInternal.indexOfFirst { it.iccId == subscription.iccId }
    }.filter { it >= 0 }.toTypedArray()
    val dialog = SubscriptionsDialog(this)
    // After a removal, subscriptions is rebuilt from the remaining indices alone, so stored SIMs
    // that matched no device SIM leave the list at this point.
    flexboxSubscriptions = Flexbox(removeListener = { tag ->
      selectedSubscriptionsIndices = selectedSubscriptionsIndices.withoutChip(tag)
      subscriptions = selectedSubscriptionsIndices.orEmpty().mapNotNull { index ->
        subscriptionsInternal.asSequence().filterIndexed(SetupSubscriptionsIndexPredicate(index)).firstOrNull()
      }
      prepareSubscriptions()
      onSave()
    }, activity = this, defaultListener = SubscriptionsDialogReference(dialog))
    findViewById<View>(R.id.subscriptionsButton).setOnClickListener(SubscriptionsDialogClickListener(dialog))
    prepareSubscriptions()
  }

  /**
   * One chip per selected SIM, as the SIM dialog names it; the example chip when there is none.
   */
  fun prepareSubscriptions() {
    val layout = findViewById<FlexboxLayout>(R.id.subscriptionsLayout)
    layout.removeAllViewsInLayout()
    val selected = selectedSubscriptionsIndices.orEmpty()
    if (selected.isEmpty()) {
      flexboxSubscriptions?.addFlexbox(getString(R.string.example), toViewGroup = layout, hideRemove = true)
    }
    selected.forEachIndexed { position, index ->
      subscriptionsInternal.asSequence().filterIndexed(SubscriptionIndexPredicate(index)).firstOrNull()?.let {
        // Null parts are skipped: displayName "SIM 1", no carrierName and number "+4912345" give
        // "SIM 1/+4912345".
        val title = listOf(it.displayName, it.carrierName, it.number).mapNotNull { part -> part }.joinToString("/")
        // The tag is the chip's position in selectedSubscriptionsIndices, not the SIM's index;
        // withoutChip relies on this.
        flexboxSubscriptions?.addFlexbox(title, toViewGroup = layout, tag = position.toString())
      }
    }
  }

  private fun setupActions() {
    val sorted = sort(preferences.actions)
    // indexOf matches by equality, so a chosen action no longer equal to any stored one gets -1
    // and is dropped.
    selectedActionsIndices = actions.map { sorted.indexOf(it) }.filter { it >= 0 }.toTypedArray()
    val dialog = ActionsDialog(this)
    // On removal, preferences.actions is sorted again so the remaining indices are read against
    // the current stored actions.
    flexboxActions = Flexbox(removeListener = { tag ->
      selectedActionsIndices = selectedActionsIndices.withoutChip(tag)
      val actionsSorted = sort(preferences.actions)
      actions = selectedActionsIndices.orEmpty().mapNotNull { index ->
        actionsSorted.asSequence().filterIndexed(SetupActionsSecondIndexPredicate(index)).firstOrNull()
      }
      prepareActions()
      onSave()
    }, activity = this, defaultListener = ActionsDialogReference(dialog))
    findViewById<View>(R.id.actionsButton).setOnClickListener(ActionsDialogClickListener(dialog))
    prepareActions()
  }

  /**
   * One chip per selected action, titled "type / name"; the example chip when there is none.
   */
  fun prepareActions() {
    val layout = findViewById<FlexboxLayout>(R.id.actionsLayout)
    layout.removeAllViewsInLayout()
    val selected = selectedActionsIndices.orEmpty()
    if (selected.isEmpty()) {
      flexboxActions?.addFlexbox(getString(R.string.example), toViewGroup = layout, hideRemove = true)
    }
    val sorted = sort(preferences.actions)
    selected.forEachIndexed { position, index ->
      sorted.asSequence().filterIndexed(PrepareActionsIndexPredicate(index)).firstOrNull()?.let {
        // An action whose target is gone still gets a chip, with an empty title.
        flexboxActions?.addFlexbox(actionTitle(it) ?: "", toViewGroup = layout, tag = position.toString())
      }
    }
  }

  /**
   * The selected indices without the one of the chip with this tag: its position among them.
   */
  private fun Array<Int>?.withoutChip(tag: String) =
      orEmpty().filterIndexed { position, _ -> position.toString() != tag }.toTypedArray()

  private fun validateNameInput(name: String): Boolean {
    val inputLayout = findViewById<TextInputLayout>(R.id.nameInputLayout)
    // The error is cleared first, so a valid name removes an earlier message.
    inputLayout.error = null
    // The length is counted on the name that onSave has trimmed: " ab " fails and "abc" passes.
    return (name.length >= 3).also { valid ->
      if (!valid) inputLayout.error = getString(R.string.error_invalid_filter_name)
    }
  }

  /**
   * Stores the filter as it stands on screen: a new one on the first save, the same one (by id)
   * after that. Nothing is stored while the name is invalid.
   */
  fun onSave(clearFocus: Boolean = false) {
    val name = findViewById<EditText>(R.id.nameInput).text.toString().trim()
    if (!validateNameInput(name)) return

    // A new filter gets a random UUID only once. For an existing filter, copy keeps the fields
    // this screen does not edit.
    val saved = (filter ?: Filter(id = UUID.randomUUID().toString()))
        .copy(name = name, compares = compares, subscriptions = subscriptions, actions = actions)
    val filters = preferences.filters
    // An existing entry is replaced in place, keeping the filters' order. A new filter is appended
    // at the end.
    preferences.filters = if (filters.any { it.id == saved.id }) {
      filters.map { if (it.id == saved.id) saved else it }
    } else {
      filters + saved
    }
    filter = saved

    if (clearFocus) {
      currentFocus?.clearFocus()
      utils.hideKeyboard(this)
    }
    // The colour is set on every save, but the text is shown only when the snackbar is not visible
    // yet. So quick repeated saves, such as NEXT followed by the focus change, do not restart it.
    val isShown = snackbar.isShown
    snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen))
    if (!isShown) {
      snackbar.setText("Filter \"$name\" saved").show()
    }
  }
}
