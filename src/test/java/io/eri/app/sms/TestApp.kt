package io.eri.app.sms

import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.internal.telephony.ISms
import com.evernote.android.job.JobApi
import com.evernote.android.job.JobManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/**
 * A test on Robolectric with the manifest's App. Work that the app subscribes on the io scheduler
 * runs at once, so a screen listens to its event streams as soon as it is resumed.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    val preferences: ApplicationPreferences get() = app.preferences

    @Before
    fun subscribeAtOnce() {
        // Trampoline runs io work on the subscribing thread, so a subscription has done its work
        // before the call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * android-job keeps its JobManager and its platform proxies in static fields: the next test's
     * App must create its own, on its own context.
     */
    @After
    fun forgetJobManager() {
        // Restores the default schedulers, so the trampoline handler does not carry over into the
        // next test.
        RxJavaPlugins.reset()
        ReflectionHelpers.setStaticField(JobManager::class.java, "instance", null)
        // Each cached proxy belongs to this test's context, so android-job must pick them anew.
        JobApi.values().forEach { it.invalidateCachedProxy() }
    }
}

/**
 * Starts the launcher Activity that the manifest names, as Android does, and runs what it posted.
 */
fun launchApp(): ActivityController<out Activity> {
    val app = RuntimeEnvironment.getApplication()
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    // single() fails the test when the manifest names no launcher Activity, or more than one.
    val activity = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(activity.name) as Class<out Activity>
    // setClassName makes the intent explicit, like the one Android delivers, and setup() drives
    // the Activity through create, start and resume.
    return Robolectric.buildActivity(activityClass, launcher.setClassName(app, activity.name)).setup()
            .also { idle() }
}

/**
 * Runs the main looper's tasks that fall due within millis, moving its clock on that far.
 */
fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

/**
 * Runs the main looper until the condition holds, for work that other threads hand to it.
 */
fun waitFor(what: String, condition: () -> Boolean) {
    // The test fails after ten seconds.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        // Sleeping gives other threads time to post, and idling then runs what they posted and
        // moves the looper clock on by the same 20 ms.
        Thread.sleep(20)
        idle(20)
    }
}

/**
 * The texts of the TextViews on screen, in layout order.
 */
fun View.shownTexts(): List<String> = when {
    // A hidden view hides its whole subtree.
    !isShown -> emptyList()
    // A blank text adds nothing.
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

fun Activity.shownTexts() = window.decorView.shownTexts()

/**
 * The texts of the RecyclerView rows' views with this id.
 */
fun ViewGroup.rowTexts(id: Int): List<String> =
        (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

/**
 * The device's SMS service, which Robolectric lacks: SmsManager asks it which SIM sends.
 */
fun installSmsService() {
    // Every call answers with a default for its return type: 1 for ints, false for booleans, an
    // empty Bundle, a fresh Binder, and null otherwise.
    val service = Proxy.newProxyInstance(ISms::class.java.classLoader, arrayOf(ISms::class.java)) { _, method, _ ->
        when (method.returnType) {
            Int::class.javaPrimitiveType -> 1
            Boolean::class.javaPrimitiveType -> false
            Bundle::class.java -> Bundle()
            IBinder::class.java -> Binder()
            else -> null
        }
    } as ISms
    ShadowServiceManager.addBinderService("isms", ISms::class.java, service)
}

/**
 * Builds the Activity that this one started last, with its intent, as Android does.
 */
inline fun <reified T : Activity> Activity.openStarted(): ActivityController<T> {
    val intent = shadowOf(this).nextStartedActivity
    // Fails when this Activity started nothing, or when the last started intent names another
    // Activity.
    assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().also { idle() }
}

/**
 * The cast fails when there is no dialog or the latest one is not a MaterialDialog.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog
