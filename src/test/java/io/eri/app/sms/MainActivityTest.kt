/*
 * Checks MainActivity as launched through Robolectric: its first screen and scheduled sync job,
 * and the permission request with the hint shown when it is denied. It also covers
 * bottom-navigation tab switching, the Home tab's SMS pages per filter, card recycling in the SMS
 * list and the network snackbar. Each test stores its data before launchApp, because the screens
 * read preferences while starting, and then inspects views, shadows or preferences. Fragments are
 * found through the support fragment manager. Home's pages are found through its child fragment
 * manager, keyed by the filter id each page receives in its arguments.
 */
package io.eri.app.sms

import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.evernote.android.job.JobManager
import com.evernote.android.job.v21.PlatformJobService
import io.eri.app.sms.api.Compare
import io.eri.app.sms.api.CompareField
import io.eri.app.sms.api.CompareType
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.SMS
import io.eri.app.sms.common.receiver.NetworkChangeReceiver
import io.eri.app.sms.common.scheduler.DemoSyncJob
import io.eri.app.sms.component.action.ActionListFragment
import io.eri.app.sms.component.filter.FilterListFragment
import io.eri.app.sms.component.home.HomeFragment
import io.eri.app.sms.component.queue.QueueListFragment
import io.eri.app.sms.component.sms.SMSListAdapter
import io.eri.app.sms.component.sms.SMSListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import timber.log.Timber

class MainActivityTest : AppTest() {

    /**
     * The fragment currently in the content container, or null when there is none.
     */
    private val AppCompatActivity.shownFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.content)

    @Test
    fun startShowsHomeAndSchedulesTheSyncJob() {
        val activity = launchApp().get() as AppCompatActivity

        assertTrue(activity.shownFragment is HomeFragment)
        assertEquals(R.id.navigation_home, activity.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId)
        // Exactly one periodic request is stored under the sync job's tag, and the platform
        // scheduler holds a periodic job run by the library's PlatformJobService.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).count { it.isPeriodic })
        val scheduled = app.getSystemService(JobScheduler::class.java).allPendingJobs
        assertTrue(scheduled.any { it.isPeriodic && it.service.className == PlatformJobService::class.java.name })
    }

    @Test
    fun deniedPermissionsSetTheFlagAndShowTheSnackbarUntilAllAreGranted() {
        val controller = launchApp()
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        // The launch asks for six permissions in one request.
        assertEquals(6, request.requestedPermissions.size)

        // Answers that request with every permission denied, as the system dialog would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(preferences.deniedPermission)
        assertTrue(app.getString(R.string.permission_denied_app_settings_hint) in activity.shownTexts())
        // The snackbar's action opens the app details settings page for this package.
        activity.findViewById<View>(R.id.snackbar_action)!!.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        // Once every permission is granted, resuming is enough to clear the stored flag; no new
        // permission result is delivered.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        controller.pause().resume()
        assertFalse(preferences.deniedPermission)
    }

    @Test
    fun bottomNavigationSwapsTheTabsAndReusesEachFragment() {
        val activity = launchApp().get() as AppCompatActivity
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)!!
        // Selects a tab, idles until the switch is done and returns the fragment then shown.
        fun select(id: Int): Fragment? {
            navigation.selectedItemId = id
            idle()
            return activity.shownFragment
        }
        val home = activity.shownFragment

        assertTrue(select(R.id.navigation_filter) is FilterListFragment)
        assertTrue(select(R.id.navigation_action) is ActionListFragment)
        val queue = select(R.id.navigation_queue)
        assertTrue(queue is QueueListFragment)
        // The same instances come back, so each tab's fragment is reused rather than rebuilt.
        assertSame(home, select(R.id.navigation_home))
        assertSame(queue, select(R.id.navigation_queue))
    }

    @Test
    fun homeAddsTheAllFilterOnceAndListsEachFiltersSmsNewestFirst() {
        // The "codes" compare uses "^code"; the "none" compare needs numbers starting with "+99",
        // which no stored SMS has.
        preferences.filters = listOf(
                Filter("codes", "Codes", listOf(Compare("1", CompareField.MessageText, "^code", CompareType.RegEx))),
                Filter("none", "None", listOf(Compare("2", CompareField.PhoneNumber, "+99", CompareType.StartWith))))
        preferences.smss = listOf(
                SMS("a", "+4911", "Code 1", "2026-01-01T10:00:00.000Z"),
                SMS("b", "+4922", "Hello", "2026-01-02T10:00:00.000Z"),
                SMS("c", "+4933", "code 3", "2026-01-03T10:00:00.000Z"))
        // Launched twice, so the check below proves "all" is added only once and not on every
        // start.
        launchApp()
        val activity = launchApp().get() as AppCompatActivity

        // "all" is put in front of the stored filters, and the tabs follow that order.
        assertEquals(listOf("all", "codes", "none"), preferences.filters.map { it.id })
        val tabs = activity.findViewById<TabLayout>(R.id.mainTabLayout)!!
        assertEquals(listOf("All", "Codes", "None"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val pages = (activity.shownFragment as HomeFragment).childFragmentManager.fragments
                .filterIsInstance<SMSListFragment>()
                .associateBy { it.arguments!!.getString(SMSListFragment.BUNDLE_FILTER_ID_RESOURCE) }
        fun messages(filterId: String) = (pages.getValue(filterId).view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues)!!
                .adapter as SMSListAdapter).items.map { it.text }
        // Newest first by stored timestamp: c, then b, then a.
        assertEquals(listOf("code 3", "Hello", "Code 1"), messages("all"))
        // Both "code 3" and "Code 1" are expected, so this filter must match regardless of case;
        // "Hello" fails it.
        assertEquals(listOf("code 3", "Code 1"), messages("codes"))
        assertEquals(emptyList<String>(), messages("none"))
        // An empty page shows its hint view.
        assertEquals(View.VISIBLE, pages.getValue("none").view!!.findViewById<View>(R.id.hintView)!!.visibility)
    }

    @Test
    fun aRecycledSmsCardKeepsOnlyTheListenerOfItsItem() {
        // Forty SMS give more cards than fit on screen, so scrolling has to recycle views.
        preferences.smss = (1..40).map { SMS("$it", "+49$it", "Text $it", "2026-01-01T10:00:00.000Z") }
        val list = launchApp().get().findViewById<RecyclerView>(R.id.recyclerViewIssues)!!
        var attached = 0
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) { attached++ }
            override fun onChildViewDetachedFromWindow(view: View) {}
        })
        // each card that attaches is coloured once, by its own item's listener
        val colourings = mutableListOf<String>()
        // Collects only the log lines that mark a card being coloured.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith(" --- ")) colourings += message
            }
        }
        Timber.plant(tree)

        // Thirty scrolls of 300 pixels each, 9,000 in total, move the list far enough for attaches
        // to outnumber the visible children.
        repeat(30) {
            list.scrollBy(0, 300)
            idle()
        }
        // Uprooted so the tree does not collect logs in later tests.
        Timber.uproot(tree)

        // More attaches than current children shows that views were reused; if a reused card also
        // kept its former item's listener, colourings would outnumber attaches.
        assertTrue(attached > list.childCount)
        assertEquals(attached, colourings.size)
    }

    @Test
    fun aConnectivityChangeShowsTheNetworkSnackbar() {
        val activity = launchApp().get()
        // Android 7 and later hand CONNECTIVITY_ACTION to no manifest receiver: the screen registers its own too
        assertEquals(2, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is NetworkChangeReceiver })
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun connect(connected: Boolean) {
            // Sets a Wi-Fi network info, connected or disconnected, as the active network before
            // broadcasting the change.
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, connected))
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
        }
        // Starts from a connected state, so the disconnect below is a change.
        connect(true)
        idle(5_000)

        connect(false)
        // The disconnect shows the network-off text, and reconnecting after it shows the
        // network-on text.
        assertTrue(app.getString(R.string.network_off) in activity.shownTexts())
        idle(5_000)
        connect(true)
        assertTrue(app.getString(R.string.network_on) in activity.shownTexts())
    }
}
