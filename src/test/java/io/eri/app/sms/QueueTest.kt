/*
 * Follows a received SMS from the system broadcast to queued actions, then through the scheduled
 * sync job that fires them. The job's effects land on a MockWebServer, the SMS manager shadow and
 * a call intent. Helpers store one webhook, one SMS action and one phone-call action with
 * templates, and build a real SMS_RECEIVED broadcast from a number and text. A further helper runs
 * the scheduled job the way the platform scheduler would. Other tests drive the Queue tab and an
 * SMS card's add button, and call Progress0r's template filling and queue-state change directly.
 * The server belongs to the test instance and is shut down after each test; each enqueued response
 * answers one request.
 */
package io.eri.app.sms

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ClipData
import android.content.Intent
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import android.provider.Telephony
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.evernote.android.job.JobManager
import com.evernote.android.job.v21.PlatformJobService
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.CompareField
import io.eri.app.sms.api.CompareType
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.Method
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.MySwipeRefreshLayout
import io.eri.app.sms.common.SMSUtils
import io.eri.app.sms.common.scheduler.DemoSyncJob
import io.eri.app.sms.common.scheduler.Progress0r
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

class QueueTest : AppTest() {

    private val server = MockWebServer()

    /**
     * The third argument links each action to its stored target: "w1", "s1" or "p1".
     */
    private val webhookAction = Action("a1", ActionType.Webhook, "w1")
    private val smsAction = Action("a2", ActionType.SMS, "s1")
    private val phoneCallAction = Action("a3", ActionType.PhoneCall, "p1")

    @After
    fun stopServer() = server.shutdown()

    /**
     * A webhook, an SMS and a phone call action, and a filter that passes SMS with "code <digits>".
     */
    private fun storeActionsAndFilter(webhookPath: String = "/code/\$1", webhookBody: String = "\$1 in \$text") {
        // The webhook URL points at the mock server, so the filled path template arrives there;
        // tests may swap the path or body template.
        preferences.webhooks = listOf(WebHook("w1", "Hook", Method.Post, server.url(webhookPath).toString(), webhookBody))
        preferences.smsActions = listOf(SmsAction("s1", "Forward", "+4917", "Got \$1 from \$number"))
        preferences.phoneCalls = listOf(PhoneCall("p1", "Call", "+4918"))
        preferences.actions = listOf(webhookAction, smsAction, phoneCallAction)
        // Only "codes" can pass the SMS these tests receive, and it fires all three actions;
        // "boss" needs a number starting with "+4999" and only calls.
        preferences.filters = listOf(
                Filter("codes", "Codes", listOf(Compare("1", CompareField.MessageText, "code\\ (\\d+)", CompareType.RegEx)),
                        actions = listOf(webhookAction, smsAction, phoneCallAction)),
                Filter("boss", "Boss", listOf(Compare("2", CompareField.PhoneNumber, "+4999", CompareType.StartWith)),
                        actions = listOf(phoneCallAction)))
    }

    /**
     * The system's SMS_RECEIVED broadcast with one 3GPP SMS-DELIVER PDU (GSM 7-bit text).
     */
    private fun receiveSms(number: String, text: String) {
        // Builds the address as swapped semi-octets: an odd digit count is padded with F, then
        // each pair is reversed and read as hex, so "4915" gives "94" and "51", the bytes 0x94 and
        // 0x51.
        val digits = number.removePrefix("+")
        val address = (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2).map { it.reversed().toInt(16).toByte() }
        val septets = text.toByteArray(Charsets.US_ASCII)
        // Seven bits per character, rounded up to whole bytes: 14 characters need (98 + 7) / 8 =
        // 13 bytes.
        val packed = ByteArray((septets.size * 7 + 7) / 8)
        septets.forEachIndexed { index, septet ->
            val bit = index * 7
            // Places the septet's low bits at its bit offset within the current byte; toByte drops
            // whatever does not fit.
            packed[bit / 8] = (packed[bit / 8].toInt() or (septet.toInt() shl (bit % 8))).toByte()
            // From an offset above 1, seven bits no longer fit in the byte, so the high bits spill
            // into the next one; for example, index 1 starts at bit 7 and leaves one bit in byte 0
            // and six in byte 1.
            if (bit % 8 > 1) packed[bit / 8 + 1] = (septet.toInt() shr (8 - bit % 8)).toByte()
        }
        // The header carries the digit count before the address, and the character count comes
        // right before the packed text.
        val pdu = byteArrayOf(0, 0x04, digits.length.toByte(), 0x91.toByte()) + address +
                byteArrayOf(0, 0, 0x62, 0x21, 0x21, 0x01, 0, 0, 0, septets.size.toByte()) + packed
        // Sent as a one-element "pdus" array with format "3gpp", the extras that an SMS_RECEIVED
        // intent carries.
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", arrayOf<Any>(pdu))
                .putExtra("format", "3gpp"))
        idle()
    }

    /**
     * Runs the DemoSyncJob that the app scheduled, as the system's JobScheduler does: it starts
     * the job's service and hands it the job's parameters.
     */
    private fun runScheduledSyncJob() {
        // Fails unless exactly one periodic request exists under the tag; its id is also the key
        // of the pending platform job.
        val jobId = JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).single { it.isPeriodic }.jobId
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(jobId)!!
        // The platform job must be run by the library's service, which the test then starts
        // itself.
        assertEquals(PlatformJobService::class.java.name, job.service.className)
        val service = Robolectric.buildService(PlatformJobService::class.java).create().get()
        // JobParameters has no public constructor, so it is built by reflection. The parameter
        // list must match the constructor of the SDK that Robolectric runs. The job's stored
        // extras are passed on as the platform would pass them.
        val parameters = ReflectionHelpers.callConstructor(JobParameters::class.java,
                ClassParameter(IBinder::class.java, null), ClassParameter(String::class.java, null),
                ClassParameter(Int::class.javaPrimitiveType, jobId), ClassParameter(PersistableBundle::class.java, job.extras),
                ClassParameter(Bundle::class.java, Bundle()), ClassParameter(ClipData::class.java, null),
                ClassParameter(Int::class.javaPrimitiveType, 0), ClassParameter(Boolean::class.javaPrimitiveType, false),
                ClassParameter(Boolean::class.javaPrimitiveType, false), ClassParameter(Boolean::class.javaPrimitiveType, false),
                ClassParameter(Array<Uri>::class.java, null), ClassParameter(Array<String>::class.java, null),
                ClassParameter(Network::class.java, null))
        // True means the job goes on running after onStartJob returns, so the test then waits
        // until the service reports it finished.
        assertTrue(service.onStartJob(parameters))
        waitFor("the sync job") { shadowOf(service).isJobFinished }
    }

    /**
     * Fails unless exactly one queue item carries that action.
     */
    private fun progressOf(action: Action) = preferences.smsQueue.single { it.action == action }.progress

    @Test
    fun aReceivedSmsIsStoredAndQueuedForEachActionOfTheFiltersItPasses() {
        storeActionsAndFilter()
        val activity = launchApp().get()

        // The number does not start with "+4999", so only the "codes" filter passes it.
        receiveSms("+491511234567", "Your code 4711")

        val sms = preferences.smss.single()
        assertEquals("+491511234567", sms.number)
        assertEquals("Your code 4711", sms.text)
        val queue = preferences.smsQueue
        // One item per action of the passing filter, in the filter's action order, each ready for
        // the job.
        assertEquals(listOf(webhookAction, smsAction, phoneCallAction), queue.map { it.action })
        assertTrue(queue.all { it.smsId == sms.id && it.filterId == "codes" && it.progress == Progress.ReadyForProgress })
        // Home tells of the new SMS and lists it
        assertTrue("+491511234567: Your code 4711" in activity.shownTexts())
        assertTrue("Your code 4711" in activity.shownTexts())
    }

    @Test
    fun theScheduledJobFiresEachActionWithTheFilledTemplatesThenDropsTheDoneItems() {
        installSmsService()
        // One enqueued response for the single webhook call.
        server.enqueue(MockResponse().setBody("ok"))
        storeActionsAndFilter()
        receiveSms("+491511234567", "Your code 4711")

        runScheduledSyncJob()

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The filter's group $1, 4711, fills both the path and the body template, and $text
        // inserts the whole message.
        assertEquals("/code/4711", request.path)
        assertEquals("4711 in Your code 4711", request.body.readUtf8())
        // All three actions end Done after one run of the job.
        assertEquals(listOf(Progress.Done, Progress.Done, Progress.Done), preferences.smsQueue.map { it.progress })
        // The SMS may be sent after the job has finished, so the test waits for the shadow to
        // record it.
        waitFor("the SMS action") { shadowOf(android.telephony.SmsManager.getDefault()).lastSentMultipartTextMessageParams != null }
        val sent = shadowOf(android.telephony.SmsManager.getDefault()).lastSentMultipartTextMessageParams
        assertEquals("+4917", sent.destinationAddress)
        // The message fits in one part.
        assertEquals(listOf("Got 4711 from +491511234567"), sent.parts)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // The "+" of the number is percent-encoded in the tel URI.
        assertEquals("tel:%2B4918", call.dataString)

        // Done items leave the queue after the run, not during it.
        waitFor("the done items to leave the queue") { preferences.smsQueue.isEmpty() }
    }

    @Test
    fun aWebhookThatTheServerRefusesEndsFailedAndStays() {
        server.enqueue(MockResponse().setResponseCode(500))
        storeActionsAndFilter()
        // Narrows both filters to the webhook, so the refused call is the only outcome to check.
        preferences.filters = preferences.filters.map { it.copy(actions = listOf(webhookAction)) }
        receiveSms("+491511234567", "Your code 4711")

        runScheduledSyncJob()

        // A refused call marks the item Failed, and the item stays in the queue, where progressOf
        // still finds it.
        assertEquals(Progress.Failed, progressOf(webhookAction))
    }

    @Test
    fun theQueueTabListsTheItemsAndDeletesOrRetriesThem() {
        server.enqueue(MockResponse().setBody("ok"))
        storeActionsAndFilter()
        preferences.smss = listOf(SMS("sms", "+4915", "Your code 42", "2026-01-01T10:00:00.000Z"))
        // q1 has failed and q2 is still pending, both for the same SMS and filter.
        preferences.smsQueue = listOf(
                SMSQueueItem("q1", "sms", "codes", progress = Progress.Failed, action = webhookAction),
                SMSQueueItem("q2", "sms", "codes", progress = Progress.Pending, action = phoneCallAction))
        val activity = launchApp().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_queue
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewIssues)!!
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

        // newest first, each with its SMS and state
        assertEquals(listOf("+4915", "+4915"), list.rowTexts(R.id.number))
        assertEquals(listOf("Your code 42", "Your code 42"), list.rowTexts(R.id.message))
        // Row 1 is q1, and its error mark shows.
        assertEquals(View.VISIBLE, row(1).findViewById<View>(R.id.error)!!.visibility)
        // Row 0 is the pending q2, with a spinner and a disabled retry.
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.progressBar)!!.visibility)
        assertTrue(!row(0).findViewById<View>(R.id.retry)!!.isEnabled)

        // Deletes q2; both preferences and the adapter drop it.
        row(0).findViewById<View>(R.id.delete)!!.performClick()
        idle()
        assertEquals(listOf("q1"), preferences.smsQueue.map { it.id })
        assertEquals(1, list.adapter!!.itemCount)

        // The remaining q1 is now row 0; the retry fires its webhook again, with $1 taken from
        // "Your code 42".
        row(0).findViewById<View>(R.id.retry)!!.performClick()
        idle()
        assertEquals("/code/42", server.takeRequest().path)
        assertEquals(Progress.Done, progressOf(webhookAction))
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.done)!!.visibility)
    }

    @Test
    fun aRetryThatEndsWhileTheTabIsPausedShowsItsResultOnResume() {
        server.enqueue(MockResponse().setBody("ok"))
        storeActionsAndFilter()
        preferences.smss = listOf(SMS("sms", "+4915", "Your code 42", "2026-01-01T10:00:00.000Z"))
        preferences.smsQueue = listOf(SMSQueueItem("q1", "sms", "codes", progress = Progress.Failed, action = webhookAction))
        val controller = launchApp()
        val activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_queue
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewIssues)!!

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.retry)!!.performClick()
        // Paused right after the click, before idling, so the retry's result comes in while the
        // tab is paused.
        controller.pause()
        idle()
        controller.resume()
        idle()

        // After resuming, both the stored state and the row show Done, and the refresh indicator
        // is off.
        assertEquals(Progress.Done, progressOf(webhookAction))
        assertTrue(!activity.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.done)!!.visibility)
    }

    @Test
    fun theAddButtonOfAnSmsCardQueuesTheChosenActions() {
        storeActionsAndFilter()
        preferences.smss = listOf(SMS("sms", "+4915", "Hello", "2026-01-01T10:00:00.000Z"))
        val activity = launchApp().get()

        // The add button of the only SMS card opens the action picker.
        activity.findViewById<View>(R.id.add)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // sorted by type: Webhook, PhoneCall, SMS
        assertEquals(listOf("Webhook / Hook", "PhoneCall / Call", "SMS / Forward"), dialog.items!!.map { it.toString() })
        // Picks the webhook and the SMS action by their positions in the dialog.
        dialog.setSelectedIndices(arrayOf(0, 2))
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        idle()

        val queue = preferences.smsQueue
        assertEquals(listOf(webhookAction, smsAction), queue.map { it.action })
        // Items added by hand carry the "all" filter id and are ready for the job.
        assertTrue(queue.all { it.smsId == "sms" && it.filterId == "all" && it.progress == Progress.ReadyForProgress })
    }

    @Test
    fun templatesTakeTheGroupsInOrderAndTheSmsFields() {
        val sms = SMS(number = "+49 151", text = "a=1&b")
        // Groups of all compares are numbered on in compare order: the text gives $1 "a" and $2
        // "1", and the number gives $3 "49".
        val (_, matches) = SMSUtils.match(sms, listOf(
                Compare("1", CompareField.MessageText, "(\\w)=(\\d)", CompareType.RegEx),
                Compare("2", CompareField.PhoneNumber, "\\+(\\d+)", CompareType.RegEx)))
        val progress0r = Progress0r()

        // $4 has no group and stays as written, $number and $text take the SMS fields, and a null
        // template yields an empty string.
        assertEquals(listOf("a-1-49-\$4", "+49 151 a=1&b", ""),
                progress0r.prepareTpl(sms, listOf("\$1-\$2-\$3-\$4", "\$number \$text", null), matches))
        // With forceEncoding, only the inserted values are form-encoded: the space becomes "+",
        // and "+", "=" and "&" become percent escapes, while the template's slashes stay.
        assertEquals(listOf("%2B49+151/a%3D1%26b/1"),
                progress0r.prepareTpl(sms, listOf("\$number/\$text/\$2"), matches, forceEncoding = true))
    }

    @Test
    fun changingTheStateOfAnUnknownItemChangesNothing() {
        val stored = SMSQueueItem("q1", progress = Progress.ReadyForProgress)
        preferences.smsQueue = listOf(stored)

        // An id that is not in the queue returns null and leaves the stored list as it was.
        assertNull(Progress0r.changeStateTo(preferences, SMSQueueItem("other"), Progress.Done))
        assertEquals(listOf(stored), preferences.smsQueue)
    }
}
