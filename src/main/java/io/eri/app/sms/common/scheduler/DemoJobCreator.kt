/*
 * Maps the tag DemoSyncJob.TAG to a new DemoSyncJob for the job library, and gives null for any
 * other tag.
 */
package io.eri.app.sms.common.scheduler

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class DemoJobCreator : JobCreator {

    override fun create(tag: String): Job? = when(tag) {
        DemoSyncJob.TAG -> DemoSyncJob()
        else -> null
    }
}
