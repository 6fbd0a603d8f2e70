/*
 * Sends an SMS through the default SmsManager using the BUNDLE_PHONE_NUMBER and BUNDLE_BODY
 * extras; nothing happens unless both extras are present.
 */
package io.eri.app.sms.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager

import timber.log.Timber

class SmsCallBroadcastReceiver : BroadcastReceiver() {
  companion object {
    const val BUNDLE_PHONE_NUMBER = "BUNDLE_PHONE_NUMBER"
    const val BUNDLE_BODY = "BUNDLE_BODY"
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    Timber.d("SMSCallBroadcastReceiver - onReceive")
    intent?.getStringExtra(SmsCallBroadcastReceiver.BUNDLE_PHONE_NUMBER)?.let { number ->
      intent.getStringExtra(SmsCallBroadcastReceiver.BUNDLE_BODY)?.let { body ->
        try {
          val smsManager = SmsManager.getDefault()
          // Splits the body into parts that each fit in one SMS, so a long text goes out as a
          // multipart message.
          val parts = smsManager.divideMessage(body)

          Timber.d("SMS: number:$number, length: ${parts.asSequence().map { it.length }.joinToString(":")}, parts: $parts, body:$body")

          // No sent or delivery intents are passed, so the outcome is not reported; thrown errors
          // are only logged.
          smsManager.sendMultipartTextMessage(number, null, parts, null, null)
        } catch (t: Throwable) {
          Timber.e(t)
        }
      }
    }
  }
}
