/*
 * Places a phone call to the number in the BUNDLE_PHONE_NUMBER extra; a null intent, context or
 * number does nothing.
 */
package io.eri.app.sms.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import timber.log.Timber

class PhoneCallBroadcastReceiver : BroadcastReceiver() {
  companion object {
    const val BUNDLE_PHONE_NUMBER = "BUNDLE_PHONE_NUMBER"
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    Timber.d("PhoneCallBroadcastReceiver - onReceive")
    intent?.getStringExtra(BUNDLE_PHONE_NUMBER)?.let { number ->
      try {
        Timber.d("PhoneCall: $number - tel:${Uri.encode(number)}")
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:" + Uri.encode(number))
        // The flag is required because the activity is started from a receiver context, not from
        // an activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(callIntent)
      } catch (t: Throwable) {
        Timber.e(t)
      }
    }
  }
}
