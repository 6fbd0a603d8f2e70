/*
 * Hosts the bottom-navigation screen and switches among four fragments that are each built once
 * per activity instance. It registers the network and local SMS receivers in onCreate and releases
 * them in onDestroy. While resumed, it shows a snackbar when the network state changes. Each
 * resume checks six runtime permissions and, if any is missing, shows a rationale dialog or asks
 * directly. The outcome is stored in preferences.deniedPermission, and a true value stops further
 * prompts until a resume finds all six granted.
 */
package io.eri.app.sms

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.PROCESS_OUTGOING_CALLS
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.READ_SMS
import android.Manifest.permission.RECEIVE_SMS
import android.Manifest.permission.SEND_SMS
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.widget.RelativeLayout
import io.eri.app.sms.common.Rx
import io.eri.app.sms.common.receiver.NetworkChangeReceiver
import io.eri.app.sms.common.receiver.NetworkState
import io.eri.app.sms.common.receiver.SmsBroadcastReceiver
import io.eri.app.sms.component.action.ActionListFragment
import io.eri.app.sms.component.filter.FilterListFragment
import io.eri.app.sms.component.home.HomeFragment
import io.eri.app.sms.component.queue.QueueListFragment
import io.eri.app.sms.dagger.component.ActivityComponent
import io.eri.app.sms.dagger.support.activity.BaseCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class MainActivity : BaseCompatActivity() {
    private var networkSubscription: Disposable? = null

    /**
     * One array serves three uses: the grant check, the rationale check and the permission
     * request, so all six are checked and requested together.
     */
    private val permissionsNeeded = arrayOf(
            READ_SMS,
            RECEIVE_SMS,
            READ_PHONE_STATE,
            CALL_PHONE,
            PROCESS_OUTGOING_CALLS,
            SEND_SMS)

    /**
     * Built on first access, and afterwards each tab id always returns the same fragment object,
     * so replaceFragment gets a reused instance rather than a new one on every switch.
     */
    private val fragments by lazy {
        mapOf(R.id.navigation_home to HomeFragment.newInstance(),
                R.id.navigation_filter to FilterListFragment.newInstance(),
                R.id.navigation_action to ActionListFragment.newInstance(),
                R.id.navigation_queue to QueueListFragment.newInstance())
    }

    /**
     * Kept as a Lazy object rather than a delegate so onResume can read it through value. It looks
     * up the container view, so it must not be read before setContentView.
     */
    private val snackbar = lazy {
        Snackbar.make(findViewById<RelativeLayout>(R.id.container), "", Snackbar.LENGTH_LONG)
    }

    private val networkReceiver by lazy { NetworkChangeReceiver() }

    private val smsReceiver by lazy { SmsBroadcastReceiver() }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(defaultThemeStyleRes)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val networkIntentFilter = IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
        networkIntentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        // CONNECTIVITY_ACTION reaches no manifest receiver on Android 7 and later, so the network
        // receiver is registered on this context. The SMS receiver is on the local broadcast
        // manager, which only sees broadcasts sent through it inside this process: the system's
        // SMS_RECEIVED goes to the manifest's SmsBroadcastReceiver.
        registerReceiver(networkReceiver, networkIntentFilter)

        val smsIntentFilter = IntentFilter("android.provider.Telephony.SMS_RECEIVED")
        smsIntentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, smsIntentFilter)

        findViewById<BottomNavigationView>(R.id.navigation)
                .setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // The home tab is placed only on a fresh start; when the activity is recreated,
        // savedInstanceState is non-null and no fragment is placed here.
        if (savedInstanceState == null)
            selectFragment(R.id.navigation_home)
    }

    override fun onComponentCreated(component: ActivityComponent) {
        super.onComponentCreated(component)
        component.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // A new subscription is made on every resume and disposed in onPause, so at most one
        // listens at a time.
        networkSubscription = NetworkState.toObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!isActive) return@subscribe
                    Timber.d("NetworkState $it")
                    val snackbar = snackbar.value
                    // A change that arrives while the snackbar is still showing is dropped, not
                    // queued. For example, if the state goes off and then back on within the
                    // LENGTH_LONG period, only the off message appears.
                    if (!snackbar.isShown) {
                        val msg = getString(if (it) R.string.network_on else R.string.network_off)
                        Timber.d(msg)
                        snackbar.setText(msg).show()
                    }
                }

        // Clearing the flag once everything is granted means a later revoked permission will
        // prompt again.
        if (!hasSmsPermissions()) handlePermissionProcess()
        else preferences.deniedPermission = false
    }

    override fun onPause() {
        super.onPause()
        Rx.safeUnsubscribe(networkSubscription)
    }

    override fun onDestroy() {
        unregisterReceiver(networkReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // A single non-granted entry counts as denial. The stored flag then makes
            // handlePermissionProcess return at once on later resumes, so the user is not asked
            // again.
            SMS_PERMISSION_CODE -> if (permissionsGranted(grantResults)) {
                preferences.deniedPermission = false
            } else {
                preferences.deniedPermission = true
                showPermissionDeniedSnackBar()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun showPermissionDeniedSnackBar() {
        Snackbar.make(findViewById<RelativeLayout>(R.id.container),
                getString(R.string.permission_denied_app_settings_hint), Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.GREEN)
                .setAction("Settings") { startActivityForResult(intentAppSettings(), REQUEST_PERMISSION_SETTINGS) }
                .show()
    }

    private fun intentAppSettings(): Intent {
        return Intent().apply {
            action = ACTION_APPLICATION_DETAILS_SETTINGS
            // This builds a "package:" URI with this app's package name, which selects the app
            // whose details screen opens.
            data = Uri.fromParts("package", packageName, null)
        }
    }

    /**
     * Returning true marks the tapped item as selected. An unknown id returns false and the
     * selection stays as it was.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener {
        when (it.itemId) {
            R.id.navigation_queue -> {
                selectFragment(R.id.navigation_queue)
                true
            }
            R.id.navigation_action -> {
                selectFragment(R.id.navigation_action)
                true
            }
            R.id.navigation_filter -> {
                selectFragment(R.id.navigation_filter)
                true
            }
            R.id.navigation_home -> {
                selectFragment(R.id.navigation_home)
                true
            }
            else -> false
        }
    }

    private fun selectFragment(id: Int) {
        try {
            // Any id not matched here falls through to the home fragment.
            val fragment = when (id) {
                R.id.navigation_queue -> fragments.getValue(R.id.navigation_queue)
                R.id.navigation_action -> fragments.getValue(R.id.navigation_action)
                R.id.navigation_filter -> fragments.getValue(R.id.navigation_filter)
                else -> fragments.getValue(R.id.navigation_home)
            }
            replaceFragment(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handlePermissionProcess() {
        // After a recorded denial, no dialog or request is made.
        if (preferences.deniedPermission) return
        // If any permission needs a rationale, the dialog is shown first, and the request goes out
        // only after the user taps OK.
        if (shouldShowRequestPermissionRationale()) {
            Timber.d("shouldShowRequestPermissionRationale(), no permission requested")
            showPermissionDialog()
        } else {
            requestSmsPermissions()
        }
    }

    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
                .apply {
                    setTitle(R.string.permission_alert_dialog_title)
                    setMessage(R.string.permission_dialog_message)
                    // Tapping OK is the only path from the dialog to a request; if the dialog is
                    // closed another way, nothing is requested.
                    setPositiveButton(R.string.action_ok, { it, _ ->
                        it.dismiss()
                        requestSmsPermissions()
                    })
                }.show()
    }

    private fun shouldShowRequestPermissionRationale(): Boolean {
        var rationale = false
        for (permission in permissionsNeeded) {
            // The loop stops at the first permission that needs a rationale and returns false if
            // none does.
            rationale = rationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            if (rationale) break
        }
        return rationale
    }

    private fun hasSmsPermissions(): Boolean {
        for (permission in permissionsNeeded) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestSmsPermissions() {
        ActivityCompat.requestPermissions(this, permissionsNeeded, SMS_PERMISSION_CODE)
    }

    private fun permissionsGranted(grantResults: IntArray): Boolean {
        // An empty results array, as the platform returns when the request is cancelled, counts as
        // denial. For example, six permissions with zero results returns false.
        if (permissionsNeeded.size != 0 && grantResults.size == 0) return false
        // Otherwise every result must be PERMISSION_GRANTED.
        for (i in grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * This request code is matched in onRequestPermissionsResult; any other code goes to the
         * superclass.
         */
        private const val SMS_PERMISSION_CODE = 0
        private const val REQUEST_PERMISSION_SETTINGS = 1
    }
}
