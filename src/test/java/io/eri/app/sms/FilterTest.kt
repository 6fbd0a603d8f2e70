/*
 * Drives the filter screens through Robolectric and checks both what they show and what ends up in
 * preferences. Helpers store actions and two SIMs, open the Filter tab of the launched app, and
 * open FilterActivity from the tab's fab or from a listed row. Dialog helpers then fill in and
 * confirm the compare, SIM and action pickers. Each test stores its data first, because the
 * screens read preferences when they open, and then reads preferences back. Confirming a picker or
 * removing a chip stores the filter without a separate save. The app keeps its own "all" filter in
 * the stored list, and the tab's list does not show it.
 */
package io.eri.app.sms

import android.Manifest
import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.telephony.SubscriptionManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.CompareField
import io.eri.app.sms.api.CompareType
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.SubscriptionInfo
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.component.filter.FilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

class FilterTest : AppTest() {

    /**
     * Fixtures compared by equality with stored filters; their targets "w1" and "s1" match the
     * webhook and SMS action that storeActionsAndSims stores.
     */
    private val webhookAction = Action("a1", ActionType.Webhook, "w1")
    private val smsAction = Action("a2", ActionType.SMS, "s1")
    /**
     * One capture group, so a match yields only $1.
     */
    private val regex = Compare("c1", CompareField.MessageText, "code\\ (\\d+)", CompareType.RegEx)
    private val startWith = Compare("c2", CompareField.PhoneNumber, "+49", CompareType.StartWith)

    /**
     * Two stored actions and two SIMs in the device.
     */
    private fun storeActionsAndSims() {
        preferences.webhooks = listOf(WebHook("w1", "Hook"))
        preferences.smsActions = listOf(SmsAction("s1", "Forward"))
        // The SMS action is stored first, yet the action dialog lists the webhook first, so the
        // expected orders in the tests follow the dialog and not this list.
        preferences.actions = listOf(smsAction, webhookAction)
        // The SIM picker reads the active subscriptions, which needs this permission granted
        // before the editor opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("icc1")
                        .setDisplayName("SIM 1").setCarrierName("Red").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId("icc2")
                        .setDisplayName("SIM 2").setCarrierName("Blue").buildSubscriptionInfo())
    }

    private fun openFilterTab(): ActivityController<out Activity> = launchApp().also {
        // Selecting this navigation item shows the filter list; the test idles so the tab switch
        // has finished before the list is looked up.
        it.get().findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_filter
        idle()
    }

    /**
     * The same recycler id is looked up on whichever tab is shown, so call this only after
     * openFilterTab.
     */
    private val Activity.list get() = findViewById<RecyclerView>(R.id.recyclerViewIssues)!!

    /**
     * The editor, opened from the Filter tab: by its fab, or by a click on the listed filter.
     */
    private fun openEditor(row: Int? = null): FilterActivity {
        val main = openFilterTab().get()
        // A null row means a new filter from the fab; an index clicks that list entry, which must
        // already be laid out or the view holder lookup fails.
        if (row == null) main.click(R.id.fab) else main.list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return main.openStarted<FilterActivity>().get()
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun MaterialDialog.click(action: DialogAction) {
        getActionButton(action).performClick()
        idle()
    }

    private fun MaterialDialog.choose(vararg indices: Int) {
        // The indices are positions in the dialog's item list, and they only take effect once the
        // positive button is clicked.
        setSelectedIndices(indices.toTypedArray())
        click(DialogAction.POSITIVE)
    }

    /**
     * Opens the compare dialog and fills it in: a RegEx on the message text.
     */
    private fun FilterActivity.compareDialog(input: String): MaterialDialog {
        // The dialog is left open and unconfirmed, so the caller can confirm it, test it or check
        // it for an error.
        click(R.id.comparesButton)
        return latestDialog().apply {
            customView!!.findViewById<EditText>(R.id.compareInput)!!.setText(input)
            customView!!.findViewById<View>(R.id.compareFieldMessage)!!.performClick()
            customView!!.findViewById<View>(R.id.compareMatcherRegEx)!!.performClick()
        }
    }

    /**
     * Reads the title of every chip in a chip layout, in layout order.
     */
    private fun ViewGroup.chips() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.titleFlexbox)!!.text.toString() }

    /**
     * Fails unless exactly one filter other than "all" is stored.
     */
    private fun storedFilter() = preferences.filters.single { it.id != "all" }

    @Test
    fun aNewFilterIsStoredWithItsCompareSimAndActionsAndListed() {
        storeActionsAndSims()
        val controller = openFilterTab()
        val main = controller.get()
        main.click(R.id.fab)
        val editor = main.openStarted<FilterActivity>().get()

        editor.findViewById<EditText>(R.id.nameInput)!!.setText("Codes")
        editor.compareDialog("code\\ (\\d+)").click(DialogAction.POSITIVE)
        editor.click(R.id.subscriptionsButton)
        // Each SIM item reads display name / carrier / ICC id, in slot order.
        assertEquals(listOf("SIM 1/Red/icc1", "SIM 2/Blue/icc2"), latestDialog().items!!.map { it.toString() })
        // Index 1 picks the SIM with ICC id "icc2".
        latestDialog().choose(1)
        editor.click(R.id.actionsButton)
        assertEquals(listOf("Webhook / Hook", "SMS / Forward"), latestDialog().items!!.map { it.toString() })
        latestDialog().choose(0, 1)

        // No save button was pressed: confirming the pickers has already stored the filter under
        // the name typed above.
        val filter = storedFilter()
        assertEquals("Codes", filter.name)
        assertEquals(listOf(Triple(CompareField.MessageText, "code\\ (\\d+)", CompareType.RegEx)),
                filter.compares!!.map { Triple(it.field, it.match, it.type) })
        assertEquals(listOf("icc2"), filter.subscriptions!!.map { it.iccId })
        // Stored in dialog order, webhook first, although preferences hold the SMS action first.
        assertEquals(listOf(webhookAction, smsAction), filter.actions)
        // The chip leaves out the ICC id that the dialog item shows.
        assertEquals(listOf("SIM 2/Blue"), editor.findViewById<ViewGroup>(R.id.subscriptionsLayout)!!.chips())
        assertEquals(listOf("Webhook / Hook", "SMS / Forward"), editor.findViewById<ViewGroup>(R.id.actionsLayout)!!.chips())

        // Pausing and resuming makes the tab reload from preferences, so the rows reflect the
        // saved filter.
        controller.pause().resume()
        idle()
        assertEquals(listOf("Codes"), main.list.rowTexts(R.id.name))
        assertEquals(listOf("MessageText - RegEx: code\\ (\\d+)"), main.list.rowTexts(R.id.compares))
        // Several actions share one row text, joined by line breaks.
        assertEquals(listOf("Webhook / Hook\nSMS / Forward"), main.list.rowTexts(R.id.actions))
        assertEquals(listOf("SIM 2 / Blue / icc2"), main.list.rowTexts(R.id.subscriptions))
    }

    @Test
    fun theActionDialogSavesTheChosenActionWhenAnEarlierOneHasNoTarget() {
        storeActionsAndSims()
        // Action "a1" now points at a webhook that no longer exists, so the dialog may list fewer
        // items than there are stored actions.
        preferences.webhooks = emptyList()
        val editor = openEditor()
        editor.findViewById<EditText>(R.id.nameInput)!!.setText("Codes")

        editor.click(R.id.actionsButton)
        // The index is looked up by text, so the choice stays correct whether or not the
        // target-less action is listed; a dialog index mapped to the wrong action would store the
        // webhook here instead of the SMS action.
        latestDialog().choose(latestDialog().items!!.map { it.toString() }.indexOf("SMS / Forward"))

        assertEquals(listOf(smsAction), storedFilter().actions)
    }

    @Test
    fun aListedFilterOpensInTheEditorAndIsSavedInPlace() {
        preferences.filters = listOf(Filter("f1", "Codes", listOf(regex)), Filter("f2", "Other"))
        // Row 0 is "Codes", because the list does not show the "all" filter that the app adds.
        val editor = openEditor(row = 0)

        assertEquals("Codes", editor.findViewById<EditText>(R.id.nameInput)!!.text.toString())
        assertEquals(listOf("code\\ (\\d+)"), editor.findViewById<ViewGroup>(R.id.comparesLayout)!!.chips())
        editor.findViewById<EditText>(R.id.nameInput)!!.setText("My codes")
        // In the editor, the fab saves the edited filter.
        editor.click(R.id.fab)

        // "all" is added in front, and f1 keeps its id and position with only its name changed.
        assertEquals(listOf("all" to "All", "f1" to "My codes", "f2" to "Other"), preferences.filters.map { it.id to it.name })
        assertEquals(listOf(regex), preferences.filters[1].compares)
    }

    @Test
    fun theCompareDialogRefusesAnEmptyInput() {
        val editor = openEditor()
        editor.findViewById<EditText>(R.id.nameInput)!!.setText("Codes")

        // A single space counts as empty input.
        val dialog = editor.compareDialog(" ")
        dialog.click(DialogAction.POSITIVE)

        // The dialog stays open with an error, and nothing but "all" is stored.
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.error_invalid_compare),
                dialog.customView!!.findViewById<TextInputLayout>(R.id.compareInputLayout)!!.error.toString())
        assertEquals(listOf("all"), preferences.filters.map { it.id })
    }

    @Test
    fun theCompareDialogsTestShowsTheGroupsOfTheSampleMessage() {
        val dialog = openEditor().compareDialog("code\\ (\\d+)\\ (\\w+)")

        // The neutral button reveals the test area; with no sample text yet, the result lists no
        // matches.
        dialog.click(DialogAction.NEUTRAL)
        val result = dialog.customView!!.findViewById<TextView>(R.id.testMessage)!!
        assertTrue(result.isShown)
        assertEquals("Matches: ", result.text.toString())
        dialog.customView!!.findViewById<EditText>(R.id.messageTestInput)!!.setText("Your code 4711 today")
        idle()

        // Groups are numbered from 1 in pattern order: "4711" fills $1 and "today" fills $2.
        assertEquals("Matches: [\$1=4711, \$2=today]", result.text.toString())
    }

    @Test
    fun removingAChipRemovesThatCompareSimOrAction() {
        storeActionsAndSims()
        // Starts with two compares, both SIMs and both actions, so removing the first chip of each
        // layout leaves exactly one of each.
        preferences.filters = listOf(Filter("f1", "Codes", listOf(regex, startWith), null,
                listOf(SubscriptionInfo(iccId = "icc1"), SubscriptionInfo(iccId = "icc2")), listOf(webhookAction, smsAction)))
        val editor = openEditor(row = 0)

        for (layout in listOf(R.id.comparesLayout, R.id.subscriptionsLayout, R.id.actionsLayout)) {
            // Each first chip is removed and stored at once; the test idles before moving to the
            // next layout.
            editor.findViewById<ViewGroup>(layout)!!.getChildAt(0).findViewById<View>(R.id.removeButton)!!.performClick()
            idle()
        }

        val filter = storedFilter()
        // Removal is by position: the RegEx, "icc1" and the webhook go, and the rest keep their
        // order.
        assertEquals(listOf(startWith), filter.compares)
        assertEquals(listOf("icc2"), filter.subscriptions!!.map { it.iccId })
        assertEquals(listOf(smsAction), filter.actions)
    }

    @Test
    fun deleteInTheListRemovesTheFilter() {
        preferences.filters = listOf(Filter("f1", "Codes"), Filter("f2", "Other"))
        val main = openFilterTab().get()

        // The delete button inside row 0 removes "Codes" without opening the editor.
        main.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete)!!.performClick()
        idle()

        assertEquals(listOf("all", "f2"), preferences.filters.map { it.id })
        // The list refreshes at once, and "all" stays stored.
        assertEquals(listOf("Other"), main.list.rowTexts(R.id.name))
    }
}
