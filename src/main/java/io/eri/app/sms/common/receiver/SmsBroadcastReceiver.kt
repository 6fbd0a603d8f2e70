/*
 * Turns an incoming SMS broadcast into stored app data and queued work. It joins the message
 * parts, attaches SIM subscription details when permitted, appends the SMS to preferences and runs
 * every filter except "all" against it. The actions of each matching filter become new queue
 * items, which are reported to QueueWatcher and appended to the stored queue. The SMS is then
 * published through SMSReceived, and a job is scheduled to start immediately. If the application
 * context is not App or it has no preferences, nothing is stored or queued.
 */
package io.eri.app.sms.common.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Telephony
import android.support.v4.content.ContextCompat
import android.telephony.SubscriptionManager

import com.evernote.android.job.JobRequest

import io.eri.app.sms.App
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.common.SMSUtils
import io.eri.app.sms.common.scheduler.QueueWatcher

import org.joda.time.DateTime

import timber.log.Timber

import java.util.UUID

class SmsBroadcastReceiver : BroadcastReceiver() {

  @SuppressLint("NewApi")
  override fun onReceive(context: Context, intent: Intent) {
    if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION == intent.action) {

      // The slot defaults to -1 when the broadcast has no slot extra.
      val slot = intent.extras.getInt("slot", -1)

      val deviceSubscriptions = SMSUtils.subscriptionsInfo(context.applicationContext)

      // Subscription details stay null without READ_PHONE_STATE or below API 22, where per-slot
      // subscription lookup is not available.
      val subscriptionInfo = if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
              "android.permission.READ_PHONE_STATE")) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
          null else {
          val subscriptionManager = SubscriptionManager.from(context.applicationContext)

          val subscriptionInfo = subscriptionManager?.getActiveSubscriptionInfoForSimSlotIndex(slot)
          SMSUtils.mapSubscriptionInfo(subscriptionInfo).also {
            Timber.d("subscriptionInfo: $it")
          }
        }
      } else
        null

      var body = ""
      var number = ""
      // A long message arrives in several parts, so the bodies are concatenated in order and the
      // sender is taken from the last part.
      for (sms in Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
        body = "$body${sms.messageBody}"
        number = sms.originatingAddress ?: ""
      }


      (context.applicationContext as? App)?.preferences?.let { aPreferences ->
        val receivedSMS = SMS(UUID.randomUUID().toString(), number, body, DateTime.now().toString(), false, null, subscriptionInfo)

        aPreferences.smss += receivedSMS

        val smsQueue: List<SMSQueueItem> = ArrayList(aPreferences.smsQueue)

        // For example, two matching filters with two actions and one action add three queue items,
        // and a filter with null actions adds none.
        val newQueueItems = aPreferences.filters.filter { filter ->
          if (filter.id == "all")
            return@filter false

          SMSUtils.applySubscriptionToSMS(receivedSMS, filter.subscriptions, deviceSubscriptions) &&
                  SMSUtils.applyCompareToSMS(receivedSMS, filter.compares)
        }.fold(mutableListOf<SMSQueueItem>()) { acc, filter ->
          Timber.d("Filter true: $filter")

          acc.addAll(filter.actions?.map { actionRequest ->
            SMSQueueItem(UUID.randomUUID().toString(),
                    receivedSMS.id,
                    filter.id,
                    null,
                    Progress.ReadyForProgress,
                    false,
                    actionRequest).also {
              QueueWatcher.update(it)
              Timber.d("add SMSQueueItem: $it")
            }
          } ?: emptyList())
          acc
        }

        // The queue is copied before filtering and written back once, with the new items appended.
        aPreferences.smsQueue = smsQueue + newQueueItems

        Timber.d("Receiver --- $body ${aPreferences.smsQueue} ${aPreferences.filters}")

        SMSReceived.update(receivedSMS)

        JobRequest.Builder("job_demo_tag").startNow().build().schedule()
      }
    }
  }

}
