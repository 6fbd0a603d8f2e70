/*
 * Robolectric tests of the Action tab and its webhook, phone call and SMS editors. Each test
 * either seeds preferences directly or fills an editor through its views. It then checks what
 * preferences hold and what the list rows show. Helpers open the tab, drive the speed dial, type,
 * save and press a row's Test button, with idle() after each UI step before anything is asserted.
 * The network tests use MockWebServer or an address expected to refuse the connection, and the SMS
 * and call tests read Robolectric shadows.
 */
package io.eri.app.sms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.leinardi.android.speeddial.FabWithLabelView
import com.leinardi.android.speeddial.SpeedDialView
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.Header
import io.eri.app.sms.api.Method
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.component.phonecall.PhoneCallActivity
import io.eri.app.sms.component.sms.SMSActivity
import io.eri.app.sms.component.webhook.WebhookActivity
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class ActionTest : AppTest() {

    /**
     * Selects the action tab through the bottom navigation and idles so its list is built before
     * the test reads it.
     */
    private fun openActionTab(): ActivityController<out Activity> = launchApp().also {
        it.get().findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_action
        idle()
    }

    /**
     * The speed dial is opened first so the labelled item's fab can be clicked.
     */
    private fun Activity.speedDial(item: Int) {
        findViewById<SpeedDialView>(R.id.speedDial)!!.open()
        idle()
        findViewById<FabWithLabelView>(item)!!.fab.performClick()
        idle()
    }

    /**
     * Sets the text directly; nothing is stored until save() clicks the fab.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun Activity.save() {
        findViewById<View>(R.id.fab)!!.performClick()
        idle()
    }

    private val Activity.list get() = findViewById<RecyclerView>(R.id.recyclerViewIssues)!!

    /**
     * Covers the full webhook editor flow, from typed fields and dialog-added headers to the
     * stored entry and the listed row.
     */
    @Test
    fun aNewWebhookWithTwoHeadersIsStoredAndListedUnderItsTypeHeader() {
        val controller = openActionTab()
        val main = controller.get()
        main.speedDial(R.id.navigation_webhook)
        val editor = main.openStarted<WebhookActivity>().get()

        editor.type(R.id.nameInput, "My hook")
        // $1 and $text are stored as typed; they are only filled in when the action runs.
        editor.type(R.id.urlInput, "https://example.org/\$1")
        editor.type(R.id.bodyInput, "text=\$text")
        // Each header is added through its own dialog, and the stored list keeps this order.
        for ((key, value) in listOf("Accept" to "text/plain", "X-Token" to "secret")) {
            editor.findViewById<View>(R.id.headersButton)!!.performClick()
            val dialog = latestDialog()
            dialog.customView!!.findViewById<EditText>(R.id.keyInput)!!.setText(key)
            dialog.customView!!.findViewById<EditText>(R.id.valueInput)!!.setText(value)
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
            idle()
        }
        editor.save()

        val webhook = preferences.webhooks.single()
        assertEquals("My hook", webhook.name)
        // The test never picks a method, so this checks the editor's default for a new webhook.
        assertEquals(Method.Post, webhook.method)
        assertEquals("https://example.org/\$1", webhook.url)
        assertEquals("text=\$text", webhook.body)
        assertEquals(listOf("Accept" to "text/plain", "X-Token" to "secret"), webhook.headers!!.map { it.key to it.value })
        // Saving also adds exactly one Action, which points to the webhook by its id.
        assertEquals(listOf(ActionType.Webhook to webhook.id), preferences.actions.map { it.actionType to it.foreignId })
        // The header chip shows the key and value joined by "/".
        assertTrue("Accept/text/plain" in editor.shownTexts())

        // The test pauses and resumes the main screen before expecting the new webhook in its
        // list.
        controller.pause().resume()
        idle()
        assertEquals(listOf("My hook"), main.list.rowTexts(R.id.name))
        val drawn = mutableListOf<String>()
        // The type header is checked through the text drawn onto a canvas: drawText is overridden
        // to record each string while the list draws itself.
        main.list.draw(object : Canvas(Bitmap.createBitmap(main.list.width, main.list.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text
                super.drawText(text, x, y, paint)
            }
        })
        assertTrue("Webhook" in drawn)
    }

    @Test
    fun aNameUnderThreeCharactersShowsTheErrorAndStoresNothing() {
        val editor = openActionTab().get().also { it.speedDial(R.id.navigation_webhook) }.openStarted<WebhookActivity>().get()

        // Two characters, one under the minimum of three.
        editor.type(R.id.nameInput, "ab")
        editor.type(R.id.urlInput, "https://example.org")
        editor.save()
        // Toggling the checkbox after the failed save must not store anything either.
        editor.findViewById<CheckBox>(R.id.forceEncodingVariables)!!.performClick()

        assertEquals(app.getString(R.string.error_invalid_webhookname),
                editor.findViewById<TextInputLayout>(R.id.nameInputLayout)!!.error.toString())
        assertTrue(preferences.webhooks.isEmpty())
        assertTrue(preferences.actions.isEmpty())
    }

    /**
     * Editing an entry must keep its id and must not add a second Action for it.
     */
    @Test
    fun thePhoneCallAndSmsEditorsStoreTheirEntryWithOneActionAndEditItInPlace() {
        val controller = openActionTab()
        val main = controller.get()
        main.speedDial(R.id.navigation_phone_call)
        main.openStarted<PhoneCallActivity>().get().apply {
            type(R.id.nameInput, "Call boss")
            type(R.id.phoneCallInput, "+4912345")
            save()
        }
        main.speedDial(R.id.navigation_sms)
        main.openStarted<SMSActivity>().get().apply {
            type(R.id.nameInput, "Forward")
            type(R.id.smsNumberInput, "+4954321")
            type(R.id.smsBodyInput, "\$text")
            save()
        }

        val phoneCall = preferences.phoneCalls.single()
        val sms = preferences.smsActions.single()
        assertEquals(PhoneCall(phoneCall.id, "Call boss", "+4912345"), phoneCall)
        assertEquals(SmsAction(sms.id, "Forward", "+4954321", "\$text"), sms)
        // Compared as sets, since the order of the stored actions is not asserted.
        assertEquals(setOf(ActionType.PhoneCall to phoneCall.id, ActionType.SMS to sms.id),
                preferences.actions.map { it.actionType to it.foreignId }.toSet())

        controller.pause().resume()
        idle()
        // Position 0 is the phone call, since the rows are sorted by type.
        main.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container)!!.performClick()
        main.openStarted<PhoneCallActivity>().get().apply {
            assertEquals("+4912345", findViewById<TextView>(R.id.phoneCallInput)!!.text.toString())
            type(R.id.nameInput, "Call the boss")
            save()
        }
        // Same id with the new name: the entry was replaced, not added.
        assertEquals(listOf(PhoneCall(phoneCall.id, "Call the boss", "+4912345")), preferences.phoneCalls)
        assertEquals(2, preferences.actions.size)
    }

    @Test
    fun deleteRemovesTheActionItsTargetAndItsUses() {
        // Both actions are used by a filter and by queue items, so deleting the webhook must reach
        // every store that refers to it.
        val action = Action("a1", ActionType.Webhook, "w1")
        val other = Action("a2", ActionType.PhoneCall, "p1")
        preferences.webhooks = listOf(WebHook("w1", "Hook", Method.Get, "https://example.org"))
        preferences.phoneCalls = listOf(PhoneCall("p1", "Call", "+4912345"))
        preferences.actions = listOf(action, other)
        preferences.filters = listOf(Filter("f", "Filter", listOf(Compare("c")), actions = listOf(action, other)))
        preferences.smsQueue = listOf(SMSQueueItem("q1", action = action), SMSQueueItem("q2", action = other))
        val main = openActionTab().get()

        // sorted by type: the webhook comes first
        main.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete)!!.performClick()
        idle()

        // The webhook, its action, the filter's reference to it and the queue item using it are
        // gone, while the phone call stays everywhere.
        assertTrue(preferences.webhooks.isEmpty())
        assertEquals(listOf(other), preferences.actions)
        assertEquals(listOf(other), preferences.filters.single { it.id == "f" }.actions)
        assertEquals(listOf("q2"), preferences.smsQueue.map { it.id })
        assertEquals(listOf("Call"), main.list.rowTexts(R.id.name))
    }

    @Test
    fun anActionWhoseTargetIsGoneIsLeftOutOfTheList() {
        // a1 points to a webhook id that is not stored.
        preferences.phoneCalls = listOf(PhoneCall("p1", "Call", "+4912345"))
        preferences.actions = listOf(Action("a1", ActionType.Webhook, "gone"), Action("a2", ActionType.PhoneCall, "p1"))

        assertEquals(listOf("Call"), openActionTab().get().list.rowTexts(R.id.name))
    }

    private fun Activity.testRow(position: Int): TextView {
        // Clicks the row's Test button, confirms the dialog and returns the dialog's response
        // view, which may be filled later.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.test)!!.performClick()
        val dialog = latestDialog()
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        return dialog.customView!!.findViewById(R.id.response)!!
    }

    @Test
    fun testingAWebhookMakesItsRequestAndShowsTheAnswer() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("hello from the server"))
        // With the sample SMS, the body template "$number: $text" becomes "00491523456789: run
        // test request with test message", as asserted below.
        preferences.webhooks = listOf(WebHook("w1", "Hook", Method.Put, server.url("/test").toString(), "\$number: \$text",
                listOf(Header("h", "X-Token", "secret"))))
        preferences.actions = listOf(Action("a1", ActionType.Webhook, "w1"))

        val response = openActionTab().get().testRow(0)

        // takeRequest blocks until the request reaches the server, so the assertions below see it.
        val request = server.takeRequest()
        assertEquals("PUT", request.method)
        assertEquals("secret", request.getHeader("X-Token"))
        assertEquals("00491523456789: run test request with test message", request.body.readUtf8())
        // The answer may come after testRow returns, so it is polled for.
        waitFor("the answer") { response.isShown && response.text.toString() == "hello from the server" }
        server.shutdown()
    }

    @Test
    fun aWebhookTestThatEndsAfterTheTabWasLeftTouchesNoView() {
        // Port 1 on localhost is expected to refuse the connection, so the request ends in an
        // error.
        preferences.webhooks = listOf(WebHook("w1", "Hook", Method.Get, "http://localhost:1/"))
        preferences.actions = listOf(Action("a1", ActionType.Webhook, "w1"))
        val main = openActionTab().get()
        // what reaches RxJava's error handler ends the app
        val crashes = mutableListOf<Throwable>()
        // Errors delivered to RxJava's global handler are collected here instead of ending the
        // test run.
        RxJavaPlugins.setErrorHandler { crashes += it }

        main.testRow(0)
        latestDialog().dismiss()
        main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_home
        idle()
        // Gives the failing request time to finish after the tab was left; the second idle runs
        // whatever it posted back.
        Thread.sleep(2_500)
        idle()

        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun testingAnSmsSendsItAndTestingAPhoneCallStartsIt() {
        installSmsService()
        preferences.smsActions = listOf(SmsAction("s1", "Forward", "+4954321", "Test: \$text"))
        preferences.phoneCalls = listOf(PhoneCall("p1", "Call", "+4912345"))
        preferences.actions = listOf(Action("a1", ActionType.SMS, "s1"), Action("a2", ActionType.PhoneCall, "p1"))
        val main = openActionTab().get()

        // sorted by type: the phone call comes first
        main.testRow(1)
        idle()
        // The SMS went out as a multipart message.
        val sent = shadowOf(android.telephony.SmsManager.getDefault()).lastSentMultipartTextMessageParams
        assertEquals("+4954321", sent.destinationAddress)
        // A single part: "Test: $text" filled with the sample message.
        assertEquals(listOf("Test: run test request with test message"), sent.parts)

        // Position 0 is the phone call.
        main.testRow(0)
        idle()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // "+" is percent-encoded in the tel: URI, so "+4912345" appears as "%2B4912345".
        assertEquals("tel:%2B4912345", call.dataString)
    }
}
