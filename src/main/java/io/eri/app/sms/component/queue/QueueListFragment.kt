/*
 * Shows the stored SMS queue as a list, newest entry first, and lets the user retry or delete an
 * entry. Every redraw goes through update, which reads preferences.smsQueue afresh, rebuilds the
 * adapter's items and switches between the list and the empty hint. While the fragment is resumed
 * it listens to QueueWatcher and redraws on each emission, and onPause stops that listener. A
 * retry replays the entry's stored action through Progress0r. It first marks the entry Pending,
 * then writes the state the action reports.
 */
package io.eri.app.sms.component.queue

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.R
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.RequestCode
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.EndlessRecyclerViewScrollListener
import io.eri.app.sms.common.MySwipeRefreshLayout
import io.eri.app.sms.common.Rx
import io.eri.app.sms.common.SMSUtils
import io.eri.app.sms.common.scheduler.Progress0r
import io.eri.app.sms.common.scheduler.QueueWatcher
import io.eri.app.sms.component.sms.FragmentRefreshListener
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.support.fragment.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

class QueueListFragment : BaseFragment(), FragmentRefreshListener, QueueListAdapter.Listener {

    @Inject lateinit var preferences: ApplicationPreferences
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Created on first use with the fragment as its Listener, so row actions arrive in onRetry,
     * onDelete and onItem.
     */
    private val adapter by lazy { QueueListAdapter(this) }
    /**
     * Kept so onPause can dispose the watcher subscription that onResume opens; each resume opens
     * a new one.
     */
    private var queueSubscription: Disposable? = null
    private var backFromDetailPage: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_queuelist, container, false)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)?.apply {
            setColorSchemeResources(
                    R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        }

        view.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)?.apply {
            setOnRefreshListener {
                update()
            }
        }

        val linearLayoutManager = LinearLayoutManager(context)
        with(view.findViewById<RecyclerView>(R.id.recyclerViewIssues)) {
            setHasFixedSize(true)
            isNestedScrollingEnabled = true
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
            // onLoadMore only logs, because update loads the whole queue at once and there is no
            // further page to fetch.
            scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    Timber.d("onLoadMore: $page - $totalItemsCount")
                }
            }
            addOnScrollListener(scrollListener)
            adapter = this@QueueListFragment.adapter
        }
    }

    override fun onResume() {
        super.onResume()
        backFromDetailPage = false
        // A spinner still on from a retry that ended while paused is cleared by this reload.
        refresh()

        // Queue changes are observed on the io scheduler but delivered on the main thread, because
        // update touches views.
        queueSubscription = QueueWatcher.toObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An emission can arrive after the fragment is detached, when update's view!!
                    // would fail, so it is dropped.
                    if (!isAdded) {
                        return@subscribe
                    }
                    update()
                }, { Timber.e(it.cause) })
    }

    override fun onPause() {
        super.onPause()
        // The hint is hidden while paused; the refresh in onResume decides its visibility again.
        view!!.findViewById<LinearLayout>(R.id.hintView).visibility = View.GONE
        Rx.safeUnsubscribe(queueSubscription)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            RequestCode.BackFromDetailPage.code -> {
                backFromDetailPage = true
            }
            else -> super.onActivityResult(requestCode, resultCode, data)

        }
    }

    @SuppressLint("CheckResult")
    override fun onRetry(queueItem: SMSQueueItem) {
        // An entry already Pending is not retried, so repeated taps don't start a second run.
        if (queueItem.progress == Progress.Pending) return
        // Any missing link (action id, action type, stored action, SMS) ends the retry before the
        // item's state is touched, so an item that cannot be replayed is never marked pending.
        val triggerId = queueItem.action?.foreignId ?: return
        val type = queueItem.action?.actionType ?: return
        val action = preferences.actionBy(triggerId, type) ?: return
        val sms = getSMS(queueItem) ?: return
        // Null when the entry's filter is no longer stored; it is still passed to SMSUtils.match.
        val compares = getCompares(queueItem)

        // Marked Pending before the action starts, so the guard above rejects further retries
        // until the result or error handler writes a new state.
        Progress0r.changeStateTo(preferences, queueItem, Progress.Pending)
        val progress0r = Progress0r()
        view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true

        // Only the second element of match's result is forwarded to the action.
        val matchedResults = SMSUtils.match(sms, compares).second
        Timber.d("matchedResults: $matchedResults")
        // Picks the Progress0r routine by the stored action's runtime type; the first element of
        // the pair each emits is used as the entry's new Progress.
        val single = when(action) {
            is WebHook ->
                progress0r.processWebhook(
                        action,
                        sms,
                        matchedResults)
            is PhoneCall ->
                progress0r.processPhoneCall(
                requireContext(),
                action,
                sms,
                matchedResults)
            is SmsAction ->
                progress0r.processSmsCall(
                        requireContext(),
                        action,
                        sms,
                        matchedResults)
            else -> null
        }

        // The action runs on the io scheduler, and its outcome is written back on the main thread.
        single?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe (
                    { pair ->
                        val newQueueItem = Progress0r.changeStateTo(preferences, queueItem, pair.first)
                        // changeStateTo can return null, and the delayed removal is only scheduled
                        // when it returns an updated entry.
                        newQueueItem?.let {
                            Progress0r.delayedRemoveIfDone(preferences, newQueueItem)
                        }
                    },
                    {
                        Timber.e(it)
                        // A Pending item would block every later retry.
                        Progress0r.changeStateTo(preferences, queueItem, Progress.Failed)
                    }
                )
    }

    override fun onDelete(queueItem: SMSQueueItem) {
        // Writes back the queue without this entry, matched by equality, then redraws with the
        // spinner.
        preferences.smsQueue = preferences.smsQueue.minus(queueItem)
        refresh()
    }

    override fun onItem(queueItem: SMSQueueItem): SMS? {
        return getSMS(queueItem)
    }

    /**
     * update runs right away and begins by switching the spinner off again, so the refresh ends
     * with it off.
     */
    override fun refresh() {
        view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        update()
    }

    private fun getSMS(fromQueueItem: SMSQueueItem) =
        preferences.smss.find { it.id == fromQueueItem.smsId }

    private fun getCompares(fromQueueItem: SMSQueueItem) =
            preferences.filters.find { it.id == fromQueueItem.filterId }?.compares

    /**
     * Full reload from preferences: items are cleared and refilled, and the scroll listener is
     * reset so it starts over with the new list.
     */
    private fun update() {
        view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
        view!!.findViewById<LinearLayout>(R.id.hintView).visibility = View.GONE
        adapter.items.clear()
        scrollListener.resetState()
        // newest queue entries first
        adapter.items.addAll(preferences.smsQueue.reversed())
        // For example, an empty queue hides the list and shows the hint, while a queue of three
        // entries shows the list and hides the hint.
        updateUI(true, adapter.items.isEmpty())
    }

    private fun updateUI(isActive: Boolean, isEmpty: Boolean = false) {
        // When isActive is false, both views are hidden and the adapter is emptied; the notify
        // below redraws in every case.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).visibility = if (isActive && !isEmpty) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.hintView).visibility = if (isActive && isEmpty) View.VISIBLE else View.GONE
        if (!isActive) {
            adapter.items.clear()
            scrollListener.resetState()
        }
        adapter.notifyDataSetChanged()
    }

    override fun onComponentCreated(component: FragmentComponent) {
        super.onComponentCreated(component)
        // Fills preferences, which every queue read and write in this fragment depends on.
        component.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = QueueListFragment().apply {
            arguments = Bundle()
        }
    }

}
