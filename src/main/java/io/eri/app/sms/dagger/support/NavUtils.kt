/*
 * Navigates up to an activity's parent by starting the up intent with a reuse flag and then
 * finishing the current activity.
 */
package io.eri.app.sms.dagger.support

import android.app.Activity
import android.content.Intent
import android.os.Build

object NavUtils {

    fun navigateUpOrBackInCurrentTask(activity: Activity) {
        val parentActivityIntent = android.support.v4.app.NavUtils.getParentActivityIntent(activity)
        if (parentActivityIntent != null) {
            navigateUpOrBackTo(activity, parentActivityIntent)
        } else {
            throw IllegalArgumentException(
                    "Activity ${activity.javaClass.simpleName} does not have a parent " +
                            "activity name specified. (Did you forget to add the " +
                            "android.support.PARENT_ACTIVITY <meta-data> element in your manifest?)")
        }
    }

    fun navigateUpOrBackTo(activity: Activity, upIntent: Intent) {
        // The exact release string is compared, so only "4.4.2" gets CLEAR_TOP, while "4.4" or
        // "4.4.4" take the REORDER_TO_FRONT branch.
        if (Build.VERSION.RELEASE == "4.4.2") {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        } else {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        activity.startActivity(upIntent)
        activity.finish()
    }

}
