package io.eri.app.sms.common

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    const val TYPE_NOT_CONNECTED = 0
    private const val TYPE_WIFI = 1
    private const val TYPE_MOBILE = 2

    /**
     * TYPE_NOT_CONNECTED when no network is connected, else TYPE_WIFI or TYPE_MOBILE (any other
     * connected network).
     */
    fun getConnectivityStatus(context: Context): Int {
        // A missing manager or no active network leaves network null.
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.activeNetworkInfo
        return when {
            // A null network and one that is not connected both count as not connected.
            network?.isConnected != true -> TYPE_NOT_CONNECTED
            network.type == ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            else -> TYPE_MOBILE
        }
    }
}
