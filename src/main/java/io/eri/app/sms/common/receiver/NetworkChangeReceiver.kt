/*
 * Listens for connectivity-change broadcasts and stores whether the device is connected in
 * NetworkState, which passes only actual changes on to its subscribers.
 */
package io.eri.app.sms.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import io.eri.app.sms.common.NetworkUtil

import timber.log.Timber

class NetworkChangeReceiver : BroadcastReceiver() {
  companion object {
    const val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
  }

  override fun onReceive(context: Context, intent: Intent) {
    val connectivityStatus = NetworkUtil.getConnectivityStatus(context)

    if (CONNECTIVITY_CHANGE == intent.action) {
      Timber.d("getConnectivityStatus ${intent.action}")
      // Any connection type other than TYPE_NOT_CONNECTED counts as online.
      NetworkState.state = connectivityStatus != NetworkUtil.TYPE_NOT_CONNECTED
    }
  }
}
