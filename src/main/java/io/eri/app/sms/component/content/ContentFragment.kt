/*
 * Shows fetched content on a swipe-to-refresh screen and passes its toolbar to the host activity.
 * newInstance stores a resource id in the arguments, and onViewCreated hands that id to
 * ContentController, which supplies the title, the fetch and the background colour. Each onResume
 * starts a fetch with the spinner on. A response body is drawn by ContentView into the content
 * frame, and an error shows the empty view instead. onPause disposes the fetch and hides both
 * panels.
 */
package io.eri.app.sms.component.content

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import io.eri.app.sms.R
import io.eri.app.sms.ToolbarDelegate
import io.eri.app.sms.api.Responses
import io.eri.app.sms.common.MySwipeRefreshLayout
import io.eri.app.sms.common.Rx
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.support.fragment.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import retrofit2.Response

import timber.log.Timber

class ContentFragment : BaseFragment(), ToolbarDelegate {

    @Inject
    internal lateinit var contentController: ContentController

    var appBarListener: AppBarLayoutListener? = null

    /**
     * Holds the running fetch. onPause disposes it, and each updateContent call replaces it.
     */
    private var contentSubscription: Disposable? = null

    /**
     * Reads the title from the controller, so the title is empty until resId has been set.
     */
    override fun onToolbarAttached(actionBar: ActionBar) {
        actionBar.title = contentController.getTitle()
    }

    override fun onComponentCreated(component: FragmentComponent) {
        super.onComponentCreated(component)
        component.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // newInstance stores an Int here. Any other value, or a missing one, leaves resId null.
        contentController.resId = arguments?.get(BUNDLE_RES_ID) as? Int

        appBarListener?.onAttach(view.findViewById(R.id.toolbar))

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The host must implement AppBarLayoutListener. If it does not, or if the context is null,
        // this cast throws.
        appBarListener = context as AppBarLayoutListener
        if (appBarListener == null) {
            ClassCastException("Activity does not impl interface AppBarListener")
        }
    }

    override fun onResume() {
        super.onResume()

        // reload content

        view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)
                ?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        updateContent()
                    }
                })

        view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)
            ?.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorAccent
            )

        // The spinner is turned on before the fetch, and only the result or error callbacks turn
        // it off.
        view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)
            ?.isRefreshing = true

        updateContent()

    }

    /**
     * Both panels are hidden so a stale result is not shown when the fragment returns, and the
     * fetch is dropped: onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        Rx.safeUnsubscribe(contentSubscription)

        view!!.findViewById<NestedScrollView>(R.id.contentContainer).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE

    }

    private fun updateContent() {
        // The fetch runs on the io scheduler and is delivered on the main thread. When
        // getFetchContent returns null the chain stops, contentSubscription becomes null and
        // neither callback runs, so the spinner stays on.
        contentSubscription = contentController
                .getFetchContent()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        Consumer<Response<Responses.Content>> {

                            // The result can arrive after the fragment is detached. At that point
                            // view is null and view!! would throw.
                            if (!isAdded) {
                                return@Consumer
                            }

                            view!!
                                    .findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)
                                ?.isRefreshing = false

                            // A null body turns the spinner off but leaves both panels as they
                            // were.
                            it.body()?.let {
                                // The host activity is used as the inflation context.
                                activity?.let { activity ->
                                    Timber.d(it.toString())
                                    // Clearing first makes a refresh replace the drawn content
                                    // instead of adding a second copy.
                                    view!!.findViewById<FrameLayout>(R.id.content).removeAllViews()
                                    ContentView(activity, background = contentController.getBackgroundColor())
                                            .add(it, view!!.findViewById<FrameLayout>(R.id.content))

                                    view!!.findViewById<NestedScrollView>(R.id.contentContainer).visibility = View.VISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
                                }
                            }

                        },
                        Consumer<Throwable> {
                            // Logged before the isAdded check, so errors are recorded even after
                            // the fragment is detached.
                            Timber.e(it.toString())

                            if (!isAdded) {
                                return@Consumer
                            }

                            view!!
                                    .findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)
                                    ?.isRefreshing = false

                            view!!.findViewById<NestedScrollView>(R.id.contentContainer).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
                        }
                )

    }

    companion object {
        const val BUNDLE_RES_ID = "RES_ID"

        /**
         * The id goes into the arguments so it survives fragment re-creation, and onViewCreated
         * reads it back.
         */
        @JvmStatic
        fun newInstance(@StringRes resId: Int): ContentFragment {
            val fragment = ContentFragment()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_RES_ID, resId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Implemented by the host activity, which receives the fragment's toolbar once the view
     * exists.
     */
    interface AppBarLayoutListener {
        fun onAttach(toolbar: Toolbar)
    }

}
