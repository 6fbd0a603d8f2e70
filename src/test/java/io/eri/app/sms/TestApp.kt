package io.eri.app.sms

import android.app.Activity
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the launcher Activity that the manifest names, as Android does, and runs what it posted.
 */
fun launchApp(): ActivityController<out Activity> {
    val app = RuntimeEnvironment.getApplication()
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val activity = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(activity.name) as Class<out Activity>
    return Robolectric.buildActivity(activityClass, launcher.setClassName(app, activity.name)).setup()
            .also { ShadowLooper.idleMainLooper() }
}
