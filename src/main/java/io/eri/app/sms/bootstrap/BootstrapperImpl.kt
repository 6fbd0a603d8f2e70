/*
 * Runs app startup work: initializes the Android date-time library, overrides the app font with
 * serif, and sets up background jobs. The context and font helper come from Dagger. Termination
 * currently does nothing.
 */
package io.eri.app.sms.bootstrap

import android.content.Context
import com.evernote.android.job.JobManager
import io.eri.app.sms.common.TypefaceUtils
import io.eri.app.sms.common.scheduler.DemoJobCreator
import io.eri.app.sms.common.scheduler.DemoSyncJob
import io.eri.app.sms.dagger.PerApp
import javax.inject.Inject
import net.danlew.android.joda.JodaTimeAndroid

/**
 * Startup class to perform any startup or teardown methods necessary for the app startup.
 */
class BootstrapperImpl @Inject
constructor(@PerApp private val context: Context, private val typefaceUtils: TypefaceUtils) : Bootstrapper {


    override fun onStartup() {
        initTimber()
        JodaTimeAndroid.init(context)
        initFont()

        // The job creator is added before the demo job is cancelled and rescheduled, so the job
        // manager has a creator that can build that job.
        val jobManager = JobManager.create(context)
        jobManager.addJobCreator(DemoJobCreator())
        DemoSyncJob.cancelAll()
        DemoSyncJob.scheduleJob()
    }

    override fun onTerminate() {
    }

    private fun initTimber() {
    }

    private fun initFont() {
        typefaceUtils.overrideAppFont("SERIF")
    }
}
