package io.eri.app.sms.common.scheduler

import android.content.Context
import android.content.Intent
import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.Method
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.Quadro
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.receiver.PhoneCallBroadcastReceiver
import io.eri.app.sms.common.receiver.SmsCallBroadcastReceiver
import io.reactivex.Completable
import io.reactivex.Single
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import timber.log.Timber

/**
 * Runs the actions of the SMS queue: fills an action's templates from the SMS and the regex groups
 * its filter matched, then fires the webhook, SMS or phone call.
 */
class Progress0r {

    /**
     * One entry per stored queue item: the item, its action, its SMS and its filter; the last two
     * are null when no longer stored.
     */
    fun jobQueue(preferences: ApplicationPreferences): List<Quadro<SMSQueueItem, Action?, SMS?, Filter?>> {
        // Both lists are read once, before the map, so every queue item is matched against the
        // same snapshot of SMSs and filters.
        val smss = preferences.smss
        val filters = preferences.filters
        return preferences.smsQueue.map { item ->
            Quadro(item, item.action, smss.find { it.id == item.smsId }, filters.find { it.id == item.filterId })
        }
    }

    /**
     * Fills each template, in the order given: `$1`, `$2`… with the regex groups of the matched
     * results in order, `$number` and `$text` with the SMS's fields. A placeholder without a group
     * stays as it is; a null template gives "".
     */
    fun prepareTpl(sms: SMS, templates: List<String?>, matchedResults: List<MatchResult?>,
                   forceEncoding: Boolean = false): List<String> {
        // The groups of all results are joined into one list, each without group 0, which is the
        // whole match. A null result adds none. E.g. results with groups [b, c] and [y] give b, c,
        // y, so $3 is y.
        val groups = matchedResults.flatMap { it?.groupValues?.drop(1).orEmpty() }
        // A placeholder whose number has no group stays as it is, for example $0, or $4 when there
        // are three groups. $number and $text are always replaced, with "" when the field is null.
        return templates.map { template ->
            PLACEHOLDER.replace(template ?: "") { placeholder ->
                val value = when (val key = placeholder.groupValues[1]) {
                    "number" -> sms.number.orEmpty()
                    "text" -> sms.text.orEmpty()
                    else -> groups.getOrNull((key.toIntOrNull() ?: 0) - 1) ?: return@replace placeholder.value
                }
                // Only the substituted values are encoded, never the template's own text.
                // URLEncoder turns a space into "+".
                if (forceEncoding) URLEncoder.encode(value, "UTF-8") else value
            }
        }
    }

    /**
     * Sends the webhook's request; Done with the answer's body on a 2xx answer, else Failed with
     * the reason.
     */
    fun webhookRequest(body: String, url: String, webhook: WebHook): Pair<Progress, String> = try {
        // Undefined is sent as GET.
        val method = webhook.method.takeUnless { it == Method.Undefined } ?: Method.Get
        // A GET request goes without a body, because OkHttp refuses a body on GET. Every other
        // method sends the filled body with no content type. A null header key or value becomes
        // "".
        val request = Request.Builder()
                .url(url)
                .method(method.name.uppercase(), if (method == Method.Get) null else RequestBody.create(null as MediaType?, body))
                .apply { webhook.headers?.forEach { header -> addHeader(header.key.orEmpty(), header.value.orEmpty()) } }
                .build()
        // execute blocks the calling thread until the answer arrives. use closes the response on
        // every path, failed answers included.
        client.newCall(request).execute().use { response ->
            val answer = response.body()?.string().orEmpty()
            // A failed answer reads like "404 Not Found" followed by its body. trim drops the
            // trailing space when the body is empty.
            if (response.isSuccessful) Pair(Progress.Done, answer)
            else Pair(Progress.Failed, "${response.code()} ${response.message()} $answer".trim())
        }
    } catch (e: Exception) {
        // Any exception, such as a malformed URL or a refused connection, becomes Failed with its
        // text instead of an error of the caller's Single.
        Timber.e(e)
        Pair(Progress.Failed, e.toString())
    }

    /**
     * Hands the call to PhoneCallBroadcastReceiver, which starts it.
     */
    fun phoneCallRequest(number: String, context: Context): Pair<Progress, String> {
        context.sendBroadcast(Intent(context, PhoneCallBroadcastReceiver::class.java)
                .putExtra(PhoneCallBroadcastReceiver.BUNDLE_PHONE_NUMBER, number))
        // The result is Done as soon as the broadcast is sent. Nothing waits for the call itself.
        return Pair(Progress.Done, "Phone call to $number started")
    }

    /**
     * Hands the SMS to SmsCallBroadcastReceiver, which sends it.
     */
    fun smsRequest(number: String, body: String, context: Context): Pair<Progress, String> {
        context.sendBroadcast(Intent(context, SmsCallBroadcastReceiver::class.java)
                .putExtra(SmsCallBroadcastReceiver.BUNDLE_PHONE_NUMBER, number)
                .putExtra(SmsCallBroadcastReceiver.BUNDLE_BODY, body))
        return Pair(Progress.Done, "SMS to $number sent")
    }

    /**
     * fromCallable runs nothing until subscription, so the subscriber's scheduler decides which
     * thread makes the blocking request.
     */
    fun processWebhook(webhook: WebHook, sms: SMS, matchedResults: List<MatchResult?>): Single<Pair<Progress, String>> =
            Single.fromCallable {
                // The destructuring follows the template list's order: body first, then URL.
                val (body, url) = prepareTpl(sms, listOf(webhook.body, webhook.url), matchedResults,
                        webhook.forceEncodingVariables ?: false)
                webhookRequest(body, url, webhook)
            }

    fun processPhoneCall(context: Context, phoneCall: PhoneCall, sms: SMS,
                         matchedResults: List<MatchResult?>): Single<Pair<Progress, String>> =
            Single.fromCallable {
                phoneCallRequest(prepareTpl(sms, listOf(phoneCall.number), matchedResults)[0], context)
            }

    fun processSmsCall(context: Context, smsAction: SmsAction, sms: SMS,
                       matchedResults: List<MatchResult?>): Single<Pair<Progress, String>> =
            Single.fromCallable {
                // The body is filled first and the number second, matching the order of the list.
                val (body, number) = prepareTpl(sms, listOf(smsAction.body, smsAction.number), matchedResults)
                smsRequest(number, body, context)
            }

    companion object {
        /**
         * \d+ is greedy, so "$12" means group 12 and never group 1 followed by "2".
         */
        private val PLACEHOLDER = Regex("\\$(\\d+|number|text)")
        private const val REMOVE_DELAY_SECONDS = 3L
        /**
         * A single client serves every webhook and is built on first use.
         */
        private val client by lazy { OkHttpClient() }

        /**
         * The item is stored before it is announced, so a watcher reading the queue on the update
         * finds it.
         */
        fun addTo(preferences: ApplicationPreferences, item: SMSQueueItem) {
            preferences.smsQueue += item
            QueueWatcher.update(item)
        }

        /**
         * Gives the stored item with the item's id the new progress and returns it; null when no
         * stored item has that id.
         */
        fun changeStateTo(preferences: ApplicationPreferences, item: SMSQueueItem, progress: Progress): SMSQueueItem? {
            val queue = preferences.smsQueue
            // copy keeps the stored item's other fields, not those of the item passed in.
            val changed = queue.find { it.id == item.id }?.copy(progress = progress) ?: return null
            // The item keeps its position in the queue.
            preferences.smsQueue = queue.map { if (it.id == item.id) changed else it }
            QueueWatcher.update(changed)
            return changed
        }

        /**
         * A Done item leaves the queue after REMOVE_DELAY_SECONDS, unless it was retried meanwhile.
         */
        fun delayedRemoveIfDone(preferences: ApplicationPreferences, item: SMSQueueItem) {
            if (item.progress != Progress.Done) return
            // The timer fires on RxJava's computation scheduler.
            Completable.timer(REMOVE_DELAY_SECONDS, TimeUnit.SECONDS).subscribe {
                // The queue is read afresh when the timer fires. An item with this id that is no
                // longer Done, for example one that was retried, stays, and so does every other
                // item.
                preferences.smsQueue = preferences.smsQueue.filter { it.id != item.id || it.progress != Progress.Done }
                QueueWatcher.update(item.copy(progress = Progress.Removed))
            }
        }
    }
}
