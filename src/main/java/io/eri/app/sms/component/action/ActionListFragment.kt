/*
 * Shows the stored actions of three kinds, webhook, SMS and phone call, as one sorted list, and
 * lets the user open, delete or test each one. The adapter calls back through onClick, onDelete
 * and onTest with an Action, and each of these looks up the stored object by its foreign id in the
 * preferences and hands it to a typed overload. Tests run through Progress0r on an IO thread and
 * show their message in a dialog. The subscriptions are held in one CompositeDisposable that is
 * cleared when the view is torn down. A phone call test ends only when the call state goes idle,
 * which sets a flag that onResume turns into a PhoneCallProgress event. Deletes and finished tests
 * rebuild the list through update.
 */
package io.eri.app.sms.component.action

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.leinardi.android.speeddial.SpeedDialActionItem

import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.R
import io.eri.app.sms.api.Action
import io.eri.app.sms.api.ActionType
import io.eri.app.sms.api.PhoneCall
import io.eri.app.sms.api.Progress
import io.eri.app.sms.api.RequestCode
import io.eri.app.sms.api.SMS
import io.eri.app.sms.api.SmsAction
import io.eri.app.sms.api.WebHook
import io.eri.app.sms.common.ActionItemDecoration
import io.eri.app.sms.common.EndlessRecyclerViewScrollListener
import io.eri.app.sms.common.SMSUtils
import io.eri.app.sms.common.scheduler.Progress0r
import io.eri.app.sms.component.phonecall.PhoneCallActivity
import io.eri.app.sms.component.sms.FragmentRefreshListener
import io.eri.app.sms.component.sms.SMSActivity
import io.eri.app.sms.component.webhook.WebhookActivity
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.support.fragment.BaseFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_actionlist.*

import org.joda.time.DateTime

import timber.log.Timber

class ActionListFragment : BaseFragment(), FragmentRefreshListener, ActionListAdapter.Listener {

    /**
     * Pairs an Action with the stored object it points to, as looked up by update; the adapter
     * reads both through ListItem.
     */
    class ActionItem(
        override val action: Action,
        override val item: Any
    ) : ActionListAdapter.ListItem {
        /**
         * The view type is the ordinal of the action type. An action with no type is drawn as a
         * webhook row, though update already leaves such actions out.
         */
        override fun listItemType(): Int {
            return (this.action.actionType ?: ActionType.Webhook).ordinal
        }
    }

    /**
     * A process-wide channel that carries the end of a phone call test from onResume to the test
     * chain waiting in onTest.
     */
    object PhoneCallProgress {

        /**
         * A PublishSubject does not replay, so an update sent while no test is subscribed is lost.
         */
        private val subject: PublishSubject<Pair<Progress, String>> = PublishSubject.create()

        fun update(state : Pair<Progress, String>) {
            subject.onNext(state)
        }

        /**
         * Typed as Observable, so callers see only the subscribe side and push values through
         * update.
         */
        val toObservable : Observable<Pair<Progress, String>>
            get() = subject
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ActionListFragment().apply {
                // An empty arguments bundle; nothing in this class reads from it.
                arguments = Bundle()
            }
    }

    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Created on first use, with this fragment as the listener that receives the click, delete and
     * test calls.
     */
    private val adapter: ActionListAdapter by lazy { ActionListAdapter(this) }
    private var backFromDetailPage: Boolean = false
    /**
     * Set by the call state listener when a phone call test's call returns to idle, and consumed
     * once in onResume.
     */
    private var pendingPhoneCall: Boolean = false
    /**
     * The running action tests, whose results are dropped once the view is gone.
     */
    private val tests = CompositeDisposable()

    @Inject
    lateinit var preferences: ApplicationPreferences

    /**
     * Injection must run before preferences is read, which first happens in onResume through
     * refresh.
     */
    override fun onComponentCreated(component: FragmentComponent) {
        super.onComponentCreated(component)
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_actionlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefresh?.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorAccent
        )
        // A pull to refresh rebuilds the list straight away through update.
        swipeRefresh?.setOnRefreshListener {
            update()
        }

        val layoutManager = LinearLayoutManager(context)
        recyclerViewIssues.setHasFixedSize(true)
        recyclerViewIssues.isNestedScrollingEnabled = true
        recyclerViewIssues.layoutManager = layoutManager
        recyclerViewIssues.itemAnimator = DefaultItemAnimator()
        recyclerViewIssues.addItemDecoration(
            ActionItemDecoration(ActionListAdapter::class.java)
        )

        // onLoadMore only logs the page. The whole list is loaded at once by update, which also
        // resets this listener's state.
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                Timber.d("onLoadMore: $page - $totalItemsCount")
            }
        }

        recyclerViewIssues.addOnScrollListener(scrollListener)
        recyclerViewIssues.adapter = adapter


        speedDial.apply {
            addActionItem(
                SpeedDialActionItem.Builder(R.id.navigation_webhook, R.drawable.ic_webhook)
                    .setLabel(getString(R.string.title_webhook))
                    .create()
            )
            addActionItem(
                SpeedDialActionItem.Builder(R.id.navigation_phone_call, R.drawable.ic_phone_call)
                    .setLabel(getString(R.string.title_phone_call))
                    .create()
            )
            addActionItem(
                SpeedDialActionItem.Builder(R.id.navigation_sms, R.drawable.ic_sms)
                    .setLabel(getString(R.string.title_sms))
                    .create()
            )

            // Each known pick opens the matching detail screen with no id extra, unlike the
            // private onClick overloads, which pass the stored id. Returning false lets the speed
            // dial close, while an unknown id returns true.
            setOnActionSelectedListener(fun(item: SpeedDialActionItem): Boolean {
                return when (item.id) {
                    R.id.navigation_webhook -> {
                        activity?.startActivityForResult(
                            Intent(activity, WebhookActivity::class.java),
                            RequestCode.BackFromDetailPage.code
                        )
                        false
                    }
                    R.id.navigation_sms -> {
                        activity?.startActivityForResult(
                            Intent(activity, SMSActivity::class.java),
                            RequestCode.BackFromDetailPage.code
                        )
                        false
                    }
                    R.id.navigation_phone_call -> {
                        activity?.startActivityForResult(
                            Intent(activity, PhoneCallActivity::class.java),
                            RequestCode.BackFromDetailPage.code
                        )
                        false
                    }
                    else -> true
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // The flag set by the call state listener becomes the Done event here, once the user is
        // back from the call. It is cleared so the event fires only once per call.
        if (pendingPhoneCall) {
            PhoneCallProgress.update(Pair(Progress.Done, "Finished testing phone call"))
            pendingPhoneCall = false
        }

        backFromDetailPage = false

        // While a refresh is already showing, the list is not rebuilt a second time.
        if (swipeRefresh.isRefreshing) {
            return
        }

        refresh()
    }

    override fun onPause() {
        super.onPause()
        hintView.visibility = View.GONE
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable, so tests started after the view is
        // rebuilt are still tracked.
        tests.clear()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the detail page code is handled here. It marks the return, and onResume resets the
        // mark.
        if (requestCode == RequestCode.BackFromDetailPage.code) {
            backFromDetailPage = true
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The adapter passes only the Action. The stored object is found by foreign id in the list for
     * its type, and the call ends silently when nothing matches or the type is null. The typed
     * overload is then picked by the static type of the found object.
     */
    override fun onClick(item: Action) {
        when (item.actionType) {
            ActionType.Webhook -> {
                onClick(preferences.webhooks.find { it.id == item.foreignId } ?: return)
            }
            ActionType.SMS -> {
                onClick(preferences.smsActions.find { it.id == item.foreignId } ?: return)
            }
            ActionType.PhoneCall -> {
                onClick(preferences.phoneCalls.find { it.id == item.foreignId } ?: return)
            }
            null -> return
        }
    }

    /**
     * Uses the same lookup as onClick, so an action whose stored object is already gone is not
     * deleted.
     */
    override fun onDelete(item: Action) {
        when (item.actionType) {
            ActionType.Webhook -> {
                onDelete(preferences.webhooks.find { it.id == item.foreignId } ?: return)
            }
            ActionType.SMS -> {
                onDelete(preferences.smsActions.find { it.id == item.foreignId } ?: return)
            }
            ActionType.PhoneCall -> {
                onDelete(preferences.phoneCalls.find { it.id == item.foreignId } ?: return)
            }
            null -> return
        }
    }

    /**
     * Uses the same lookup as onClick and leads to one of the three test dialogs.
     */
    override fun onTest(item: Action) {
        when (item.actionType) {
            ActionType.Webhook -> {
                onTest(preferences.webhooks.find { it.id == item.foreignId } ?: return)
            }
            ActionType.SMS -> {
                onTest(preferences.smsActions.find { it.id == item.foreignId } ?: return)
            }
            ActionType.PhoneCall -> {
                onTest(preferences.phoneCalls.find { it.id == item.foreignId } ?: return)
            }
            null -> return
        }
    }

    // MARK: Private

    private fun onClick(item: WebHook) {
        // The id extra tells the detail screen which stored webhook to show. The request code is
        // the same one onActivityResult checks.
        activity?.startActivityForResult(
            Intent(activity, WebhookActivity::class.java).also {
                it.putExtra(
                    "BUNDLE_WEBHOOK_ID",
                    item.id
                )
            },
            RequestCode.BackFromDetailPage.code
        )
    }

    /**
     * Works like the webhook overload, with the phone call id under its own key.
     */
    private fun onClick(item: PhoneCall) {
        activity?.startActivityForResult(
            Intent(activity, PhoneCallActivity::class.java).also {
                it.putExtra(
                    "BUNDLE_PHONECALL_ID",
                    item.id
                )
            },
            RequestCode.BackFromDetailPage.code
        )
    }

    /**
     * Works like the webhook overload, with the SMS action id under its own key.
     */
    private fun onClick(item: SmsAction) {
        activity?.startActivityForResult(
            Intent(activity, SMSActivity::class.java).also {
                it.putExtra(
                    "BUNDLE_SMS_ID",
                    item.id
                )
            },
            RequestCode.BackFromDetailPage.code
        )
    }

    private fun onDelete(item: WebHook) {
        // Removal goes through preferences first, so the refresh that follows rebuilds the list
        // from the changed store.
        preferences.removeWebhook(item)
        refresh()
    }

    private fun onDelete(item: PhoneCall) {
        preferences.removePhoneCall(item)
        refresh()
    }

    private fun onDelete(item: SmsAction) {
        preferences.removeSms(item)
        refresh()
    }

    private fun onTest(item: WebHook) {
        // autoDismiss is off, so the dialog stays open after Test is pressed and can show the
        // result; Cancel therefore dismisses it by hand. Each press of Test starts a new run in
        // the same dialog.
        MaterialDialog.Builder(activity as Context)
            .title(getString(R.string.dialog_title_test_webhook))
            .autoDismiss(false)
            .customView(R.layout.component_dialog_test_webhook, true)
            .positiveText(getString(R.string.test))
            .negativeText(getString(R.string.cancel))
            .onNegative { dialog, _ ->
                dialog.dismiss()
            }
            .onPositive { dialog, _ ->
                dialog.customView?.let { view ->
                    val progressBar = view.findViewById<View>(R.id.progressBar) as? FrameLayout
                    val response = view.findViewById<View>(R.id.response) as? TextView
                    progressBar?.visibility = View.VISIBLE
                    response?.visibility = View.GONE

                    // A new Progress0r is made for each press. Its run is fed a made-up SMS with a
                    // random id and the current time.
                    val progressR = Progress0r()
                    val sms = SMS(
                        UUID.randomUUID().toString(),
                        "00491523456789",
                        "run test request with test message",
                        DateTime.now().toString()
                    )
                    // The SMS is matched against an empty list. Only the second part of the result
                    // is used; it is logged and passed to the run.
                    val (_, matchedResults) = SMSUtils.match(sms, emptyList())
                    Timber.d("matchedResults: $matchedResults")

                    // The work is subscribed on an IO thread and its result is held back 2000 ms.
                    // It is then delivered on the main thread, where the dialog views may be
                    // changed. The subscription goes into tests, so it is dropped together with
                    // the view.
                    progressR
                        .processWebhook(item, sms, matchedResults)
                        .subscribeOn(Schedulers.io())
                        .delay(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { pair ->
                                val msg = pair.second
                                // On success the spinner hides, the message shows and the list is
                                // rebuilt.
                                progressBar?.visibility = View.INVISIBLE
                                response?.visibility = View.VISIBLE
                                response?.text = msg

                                // update
                                update()

                                Timber.d("-test- $msg")
                            },
                            { throwable ->
                                Timber.e(throwable)
                                // On failure the exception text is shown in place of a message,
                                // and the list is not rebuilt.
                                progressBar?.visibility = View.INVISIBLE
                                response?.visibility = View.VISIBLE
                                response?.text = throwable.toString()
                            }
                        ).let { tests.add(it) }
                }
            }
            .build()
            .show()
    }

    private fun onTest(item: PhoneCall) {
        // Follows the same dialog flow as the webhook test, but the run ends only after the call
        // is over.
        MaterialDialog.Builder(activity as Context)
            .title(getString(R.string.dialog_title_test_phonecall))
            .autoDismiss(false)
            .customView(R.layout.component_dialog_test_phonecall, true)
            .positiveText(getString(R.string.test))
            .negativeText(getString(R.string.cancel))
            .onNegative { dialog, _ ->
                dialog.dismiss()
            }
            .onPositive { dialog, _ ->
                dialog.customView?.let { view ->
                    val progressBar = view.findViewById<View>(R.id.progressBar) as? FrameLayout
                    val response = view.findViewById<View>(R.id.response) as? TextView
                    progressBar?.visibility = View.VISIBLE
                    response?.visibility = View.GONE

                    val progressR = Progress0r()
                    val sms = SMS(
                        UUID.randomUUID().toString(),
                        "00491523456789",
                        "run test request with test message",
                        DateTime.now().toString()
                    )
                    val (_, matchedResults) = SMSUtils.match(sms, emptyList())
                    Timber.d("matchedResults: $matchedResults")

                    // Taken from the dialog's context. The listener below flags the end of the
                    // call for onResume.
                    val tm =
                        view.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val callStateListener = object : PhoneStateListener() {
                        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                            super.onCallStateChanged(state, phoneNumber)
                            Timber.d("PhoneStateListener.onCallStateChanged $state")
                            // Only the idle state sets the flag; other call states are only
                            // logged.
                            if (state == TelephonyManager.CALL_STATE_IDLE) {
                                pendingPhoneCall = true
                            }
                        }
                    }
                    // The listener has to be registered before the call starts so that the return
                    // to idle is seen. It is unregistered when the test ends or is dropped.
                    tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)

                    // After the call is placed, flatMap waits for the first PhoneCallProgress
                    // event, which onResume sends once the flag is set. The message shown is that
                    // event's text, not the call step's own result.
                    progressR
                        .processPhoneCall(view.context, item, sms, matchedResults)
                        .flatMap { PhoneCallProgress.toObservable.firstOrError() }
                        .subscribeOn(Schedulers.io())
                        .delay(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        // Each press of the test button registers a new call state listener.
                        .doFinally { tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE) }
                        .subscribe(
                            { pair ->
                                val msg = pair.second
                                progressBar?.visibility = View.INVISIBLE
                                response?.visibility = View.VISIBLE
                                response?.text = msg

                                // update
                                update()

                                Timber.d("-test- $msg")
                            },
                            { throwable ->
                                Timber.e(throwable)
                                progressBar?.visibility = View.INVISIBLE
                                response?.visibility = View.VISIBLE
                                response?.text = throwable.toString()
                            }
                        ).let { tests.add(it) }
                }
            }
            .build()
            .show()
    }

    private fun onTest(item: SmsAction) {
        // Follows the same dialog flow as the webhook test, with processSmsCall given the dialog's
        // context.
        MaterialDialog.Builder(activity as Context)
            .title(getString(R.string.dialog_title_test_sms))
            .autoDismiss(false)
            .customView(R.layout.component_dialog_test_sms, true)
            .positiveText(getString(R.string.test))
            .negativeText(getString(R.string.cancel))
            .onNegative { dialog, _ ->
                dialog.dismiss()
            }
            .onPositive { dialog, _ ->
                dialog.customView?.let { view ->
                    val progressBar = view.findViewById<View>(R.id.progressBar) as? FrameLayout
                    val response = view.findViewById<View>(R.id.response) as? TextView
                    progressBar?.visibility = View.VISIBLE
                    response?.visibility = View.GONE

                    val progressR = Progress0r()
                    val sms = SMS(
                        UUID.randomUUID().toString(),
                        "00491523456789",
                        "run test request with test message",
                        DateTime.now().toString()
                    )
                    val (_, matchedResults) = SMSUtils.match(sms, emptyList())
                    Timber.d("matchedResults: $matchedResults")

                    progressR
                        .processSmsCall(view.context, item, sms, matchedResults)
                        .subscribeOn(Schedulers.io())
                        .delay(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { pair ->
                                val msg = pair.second
                                progressBar?.visibility = View.INVISIBLE
                                response?.visibility = View.VISIBLE
                                response?.text = msg

                                // update
                                update()

                                Timber.d("-test- $msg")
                            },
                            { throwable ->
                                Timber.e(throwable)
                                progressBar?.visibility = View.INVISIBLE
                                response?.visibility = View.VISIBLE
                                response?.text = throwable.toString()
                            }
                        ).let { tests.add(it) }
                }
            }
            .build()
            .show()
    }

    /**
     * Part of the refresh listener interface. It shows the refresh spinner and then rebuilds the
     * list.
     */
    override fun refresh() {
        swipeRefresh.isRefreshing = true
        update()
    }

    internal fun update() {
        // The spinner is stopped and the hint hidden before the rebuild; updateUI decides what is
        // shown afterwards.
        swipeRefresh?.isRefreshing = false
        hintView.visibility = View.GONE
        // The items are cleared and the scroll state reset, so the scroll listener counts from the
        // rebuilt list.
        adapter.items.clear()
        scrollListener.resetState()
        // Each entry is paired with the stored object that its type and foreign id point to. The
        // list is then sorted by action type first and by action id within a type.
        // An entry whose type, foreign id or stored object is missing is left out.
        adapter.items.addAll(preferences.actions.mapNotNull {
            val type = it.actionType ?: return@mapNotNull null
            val foreignId = it.foreignId ?: return@mapNotNull null
            val item = preferences.actionBy(foreignId, type) ?: return@mapNotNull null
            ActionItem(
                it,
                item
            )
        }.sortedWith(compareBy({ it.action.actionType }, { it.action.actionId })))
        // For example, with no stored actions the list is empty, so updateUI shows the hint and
        // hides the list.
        updateUI(isActive = true, isEmpty = adapter.items.isEmpty())
    }

    // update UI
    private fun updateUI(
        isActive: Boolean,
        isEmpty: Boolean = false
    ) {
        // Active and non-empty shows the list, active and empty shows the hint, and inactive hides
        // both.
        recyclerViewIssues.visibility = if (isActive && !isEmpty) View.VISIBLE else View.GONE
        hintView.visibility = if (isActive && isEmpty) View.VISIBLE else View.GONE
        // The inactive case also drops the items and the scroll state; update always passes true.
        if (!isActive) {
            adapter.items.clear()
            scrollListener.resetState()
        }
        // This runs on every path, so the adapter redraws after its items changed.
        adapter.notifyDataSetChanged()
    }
}
