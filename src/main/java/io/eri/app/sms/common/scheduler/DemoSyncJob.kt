/*
 * Runs as a periodic background job that needs a network and works through the SMS action queue
 * kept in the App preferences. Each run gets the queue entries from Progress0r and skips entries
 * that are incomplete or that are Pending, Removed or Done. It marks each remaining entry Pending,
 * fills the action's templates from the SMS and the filter's matches, and then runs the webhook,
 * phone call or SMS action. The state that comes back is written to the item, and a Done item is
 * passed on for delayed removal. The variable taken links the loop to the catch block, so an
 * exception leaves the item in hand Failed rather than Pending.
 */
package io.eri.app.sms.common.scheduler

import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import io.eri.app.sms.App
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.SMSUtils

import timber.log.Timber

class DemoSyncJob : Job() {

    companion object {
        const val TAG = "job_demo_tag"

        /**
         * Schedules the job at the library's minimum period and flex, and only with a connected
         * network. It returns the job id that cancelJob takes.
         */
        fun scheduleJob(): Int {
            return JobRequest.Builder(DemoSyncJob.TAG)
                    .setPeriodic(JobRequest.MIN_INTERVAL, JobRequest.MIN_FLEX)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .build()
                    .schedule()
        }

        fun cancelJob(jobId: Int) {
            JobManager.instance().cancel(jobId)
        }

        /**
         * Cancels every job the JobManager holds, not only the jobs with this tag.
         */
        fun cancelAll() {
            JobManager.instance().cancelAll()
        }

    }

    override fun onRunJob(params: Params): Result {
        val queueRepo = Progress0r()
        // The item this run marked Pending and has not yet given its end state.
        var taken: SMSQueueItem? = null
        try {

            val preferences = (context.applicationContext as App).preferences

            Timber.d("------ onRunJob ------ ${preferences.smsQueue}")

            val jobs = queueRepo.jobQueue(preferences)
            Timber.d("Jobs $jobs")

            jobs.forEach {
                // filter can be null
                val (item, action, sms, filter) = it
                // Entries with no action or SMS, or whose action has no id or type, are skipped
                // and their state is not changed.
                if (action == null || sms == null) {
                    return@forEach
                }

                val actionId = action.foreignId
                val actionType = action.actionType

                if (actionId == null || actionType == null) {
                    return@forEach
                }

                // Only items in some other state are acted on. Done items only get their delayed
                // removal.
                when (item.progress) {
                    Progress.Pending -> return@forEach
                    Progress.Removed -> return@forEach
                    Progress.Done -> {
                        Progress0r.delayedRemoveIfDone(preferences, item)
                        return@forEach
                    }
                    else -> {}
                }

                // progress is neither Pending, Removed nor Done
                taken = Progress0r.changeStateTo(preferences, item, Progress.Pending) // set pending
                // A null filter passes null compares. The first element of the result is not used,
                // and matchedResults fills the templates.
                val (_, matchedResults) = SMSUtils.match(sms, compares = filter?.compares)
                Timber.d("matchedResults: $matchedResults")

                // This stays ReadyForProgress when actionBy returns none of the three types. The
                // item is then written back in a state that a later run takes again.
                var progressState: Pair<Progress, String> = Pair(Progress.ReadyForProgress, "")

                val actionTarget = preferences.actionBy(actionId, actionType)

                when(actionTarget) {

                    is WebHook -> {
                        // prepareTpl returns the templates in the order given, so index 0 is the
                        // body and index 1 is the URL.
                        val preparedBody = queueRepo
                                .prepareTpl(
                                        sms,
                                        listOf(actionTarget.body, actionTarget.url),
                                        matchedResults,
                                        actionTarget.forceEncodingVariables ?: false
                                )
                        progressState = queueRepo.webhookRequest(preparedBody[0], preparedBody[1], actionTarget)
                    }

                    is PhoneCall -> {
                        val prepared = queueRepo.prepareTpl(sms, listOf(actionTarget.number), matchedResults)
                        progressState = queueRepo.phoneCallRequest(prepared[0], context)
                    }

                    is SmsAction -> {
                        val prepared = queueRepo.prepareTpl(sms, listOf(actionTarget.body, actionTarget.number), matchedResults)
                        // Here index 1 is the number and index 0 is the body, and the number is
                        // passed first.
                        progressState = queueRepo.smsRequest(prepared[1], prepared[0], context)
                    }

                }

                Timber.d("progressState --- $progressState")

                Progress0r.changeStateTo(preferences, item, progressState.first)?.let {
                    Progress0r.delayedRemoveIfDone(preferences, it)
                }
                // Cleared once the end state is written, so the catch block cannot overwrite that
                // state with Failed.
                taken = null

            }

            // The run succeeds even when entries were skipped. An exception in any item ends the
            // whole run with FAILURE, and the items after it wait for the next run.
            return Result.SUCCESS

        } catch (ex: Throwable) {
            Timber.e(ex)
            // Later runs skip Pending items, so the item that was cut short ends Failed: it is
            // taken again by the next run, and the Queue tab can retry it.
            taken?.let { Progress0r.changeStateTo((context.applicationContext as App).preferences, it, Progress.Failed) }
            return Result.FAILURE
        }
    }
}
