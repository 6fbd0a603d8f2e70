/*
 * Shows the stored SMS messages as a newest-first list, narrowed by a filter whose id is passed in
 * the fragment arguments. onViewCreated resolves that filter and sets up the swipe refresh and
 * recycler view. onResume subscribes to the page-change stream and the SMS-received stream, and
 * both call refresh. refresh runs update, which rebuilds the adapter from preferences.smss, and
 * onPause disposes both subscriptions. The add callback opens a multi-choice dialog of the
 * configured actions and queues one SMSQueueItem through Progress0r for each action the user
 * picks.
 */
package io.eri.app.sms.component.sms

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog

import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.R
import io.eri.app.sms.ViewPagerUpdater
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.RequestCode
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SMSQueueItem
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.EndlessRecyclerViewScrollListener
import io.eri.app.sms.common.Rx
import io.eri.app.sms.common.SMSUtils
import io.eri.app.sms.common.receiver.SMSReceived
import io.eri.app.sms.common.scheduler.Progress0r
import io.eri.app.sms.common.sort
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.support.fragment.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_smslist.*

import timber.log.Timber

class SMSListFragment : BaseFragment(), FragmentRefreshListener, SMSListAdapter.Listener {
    @Inject
    lateinit var preferences: ApplicationPreferences

    override fun onComponentCreated(component: FragmentComponent) {
        super.onComponentCreated(component)
        component.inject(this)
    }

    private var smsSubscription: Disposable? = null
    private var viewPagerSubscription: Disposable? = null

    /**
     * Hash of the list last put into the adapter, starting at 0, so update can skip an unchanged
     * rebuild.
     */
    private var lastHash = 0

    private var filter: Filter? = null

    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    private val adapter: SMSListAdapter by lazy {
        SMSListAdapter(this)
    }

    /**
     * Set by onActivityResult for the detail-page request code and cleared again in each onResume.
     */
    private var backFromDetailPage = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_smslist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the argument is absent or not a String, filter stays null, and update then passes
        // null subscriptions and compares on to SMSUtils.
        val filterID = arguments?.get(BUNDLE_FILTER_ID_RESOURCE) as? String
        filter = if (filterID != null) {
            // Ids are compared by their string form, so an id with no match among
            // preferences.filters also leaves filter null.
            preferences.filters.find { "${it.id}" == filterID }
        } else null

        Timber.d(" --- onViewCreated --- $filter")

        swipeRefresh?.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
        // The swipe gesture calls update directly, and update turns the refreshing indicator off
        // first.
        swipeRefresh?.setOnRefreshListener {
            update()
        }

        val layoutManager = LinearLayoutManager(context)

        recyclerViewIssues.setHasFixedSize(true)
        recyclerViewIssues.isNestedScrollingEnabled = true
        recyclerViewIssues.layoutManager = layoutManager
        recyclerViewIssues.itemAnimator = DefaultItemAnimator()
        // onLoadMore only logs because update loads the whole list at once; resetState is called
        // each time the items are replaced.
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                Timber.d("onLoadMore: $page - $totalItemsCount")
            }
        }
        recyclerViewIssues.addOnScrollListener(scrollListener)
        recyclerViewIssues.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        Timber.d(" --- onResume --- $filter")

        // The first component of each emitted value is the filter id of the page that became
        // active.
        viewPagerSubscription = ViewPagerUpdater.updater.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val (resumedFilterId) = it
            if (!isAdded) return@subscribe
            // Only the page whose filter id matches the resumed page's id reacts. A fragment with
            // no filter compares against the string "null".
            if (resumedFilterId != "${filter?.id}") return@subscribe
            // Skips the event while the refreshing indicator is on, as the subscription below also
            // does.
            if (swipeRefresh.isRefreshing) return@subscribe

            Timber.d("ViewPagerUpdater $resumedFilterId")
            refresh()
        }

        smsSubscription = SMSReceived.toObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (!isAdded) return@subscribe
            if (swipeRefresh.isRefreshing) return@subscribe

            Timber.d("SMSReceived $it")
            refresh()
        }

        // Resuming always reloads unless the refreshing indicator is already showing.
        backFromDetailPage = false
        if (swipeRefresh.isRefreshing) return
        refresh()
    }

    override fun onPause() {
        super.onPause()
        Timber.d(" --- onPause --- $filter")

        Rx.safeUnsubscribe(smsSubscription)
        Rx.safeUnsubscribe(viewPagerSubscription)
        // The hint is hidden while paused; the next update decides again whether to show it.
        hintView.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the detail-page request code is handled here, and every other result goes to the
        // base class.
        if (requestCode == RequestCode.BackFromDetailPage.code) {
            backFromDetailPage = true
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(sms: SMS) {
    }

    override fun onAdd(sms: SMS) {
        val context = context ?: return
        MaterialDialog.Builder(context)
                .title(getString(R.string.dialog_title_action))
                .items(preferences.actions.sort().map { it.actionTitle().toString() })
                .itemsCallbackMultiChoice(null, object : MaterialDialog.ListCallbackMultiChoice {
                    override fun onSelection(dialog: MaterialDialog, which: Array<Int>, sequences: Array<out CharSequence>): Boolean {
                        // An empty selection queues nothing.
                        if (which.isEmpty()) return true

                        for (i in which) {
                            // Index i is looked up in the same sorted list that built the dialog
                            // items, so dialog position and action match. For example, which = [0,
                            // 2] queues the first and third sorted actions, and an index past the
                            // end is skipped.
                            val action = preferences.actions.sort().asSequence().filterIndexed { index, _ -> index == i }.firstOrNull() ?: continue

                            // Each queued item gets a fresh random id, starts as ReadyForProgress
                            // and not finalized, and has a null filterId when this page has no
                            // filter.
                            val smsQueueItem = SMSQueueItem(
                                id = UUID.randomUUID().toString(),
                                smsId = sms.id,
                                filterId = filter?.id,
                                progress = Progress.ReadyForProgress,
                                finalized = false,
                                action = action
                            )

                            Progress0r.addTo(preferences, smsQueueItem)
                        }

                        return true
                    }
                })
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .show()
    }

    /**
     * The flag set here is what the subscription guards check, but update clears it again within
     * the same call.
     */
    override fun refresh() {
        swipeRefresh.isRefreshing = true
        update()
    }

    private fun update() {
        swipeRefresh?.isRefreshing = false
        hintView.visibility = View.GONE

        // Subscription info is read only while a context exists; otherwise the subscription check
        // is treated as passed for every message.
        val subscriptions = context?.let { SMSUtils.subscriptionsInfo(it) } ?: emptyList()
        val smss = preferences.smss.asSequence().filter { sms ->
            val matchesSubscription = if (context != null) {
                SMSUtils.applySubscriptionToSMS(sms, filter?.subscriptions, subscriptions)
            } else true
            matchesSubscription && SMSUtils.applyCompareToSMS(sms, filter?.compares)
        }.sortedByDescending {
            it.receivedAt
        }.toList()

        // A non-empty list with the same hash as last time returns early and leaves the adapter
        // alone. An empty list always goes through, so the hint view is shown.
        if (smss.isNotEmpty() && lastHash == smss.hashCode()) return
        lastHash = smss.hashCode()

        // The order matters: clear the items, reset the scroll listener's paging state, then add
        // the new list.
        adapter.items.clear()
        scrollListener.resetState()
        adapter.items.addAll(smss)
        updateUI(isActive = true, isEmpty = adapter.items.isEmpty())
    }

    /**
     * With isActive false the adapter is also emptied; the only call in this file passes true.
     */
    private fun updateUI(isActive: Boolean, isEmpty: Boolean = false) {
        recyclerViewIssues.visibility = if (isActive && !isEmpty) View.VISIBLE else View.GONE
        hintView.visibility = if (isActive && isEmpty) View.VISIBLE else View.GONE

        if (!isActive) {
            adapter.items.clear()
            scrollListener.resetState()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns null when foreignId or actionType is missing, or when the looked-up reference is
     * none of the three handled types. The dialog's toString then shows such an entry as "null".
     */
    fun Action.actionTitle(): String? {
        if (foreignId == null || actionType == null) return null

        return when (val ref = preferences.actionBy(foreignId, actionType)) {
            is PhoneCall -> ActionType.PhoneCall.name + " / " + ref.name
            is WebHook -> ActionType.Webhook.name + " / " + ref.name
            is SmsAction -> ActionType.SMS.name + " / " + ref.name
            else -> null
        }
    }

    companion object {
        /**
         * Stores the filter id under the key that onViewCreated reads back.
         */
        @JvmStatic
        @Suppress("unused")
        fun newInstance(filterId: String) = SMSListFragment().apply { arguments = Bundle().apply { putString(BUNDLE_FILTER_ID_RESOURCE, filterId) } }

        const val BUNDLE_FILTER_ID_RESOURCE = "BUNDLE_FILTER_ID_RESOURCE"
    }
}
