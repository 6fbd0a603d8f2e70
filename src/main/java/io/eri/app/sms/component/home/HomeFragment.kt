/*
 * Shows one tab of SMS lists per saved filter, and shows a snackbar when an SMS arrives or when a
 * queue item is ready with no filter. onViewCreated restores the page index, puts an "all" filter
 * first if it is missing, and binds a MainPagerAdapter built from the stored filters. A
 * page-change listener tracks the old and new positions and, once scrolling stops, passes both
 * page ids to ViewPagerUpdater. onResume subscribes to the SMS and queue streams and onPause
 * disposes them. The injected preferences are read in onViewCreated, so onComponentCreated must
 * have injected them by then.
 */
package io.eri.app.sms.component.home

import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.MainViewPager
import io.eri.app.sms.R
import io.eri.app.sms.ViewPagerState
import io.eri.app.sms.ViewPagerUpdater
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.Progress
import io.eri.app.sms.common.Rx
import io.eri.app.sms.common.receiver.SMSReceived
import io.eri.app.sms.common.scheduler.QueueWatcher
import io.eri.app.sms.component.sms.SMSListFragment
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.support.fragment.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import timber.log.Timber

class HomeFragment : BaseFragment() {

    @Inject lateinit var preferences: ApplicationPreferences

    /**
     * Set in onResume and disposed in onPause, so they exist only while the fragment is resumed.
     */
    private var smsSubscription: Disposable? = null
    private var queueSubscription: Disposable? = null

    /**
     * Assumes settling is reported before onPageSelected: swiping from tab 0 to 1 sets oldItem=0
     * on settling, then currentItem=1, so at idle previous is items[0] and current is items[1].
     */
    var currentItem = CURRENT_PAGE_DEFAULT
    var oldItem = CURRENT_PAGE_DEFAULT
    private var filters: List<Filter> = listOf()

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            val args = Bundle()

            val fragment = HomeFragment()
            fragment.arguments = args

            return fragment
        }

        const val CURRENT_PAGE = "CURRENT_PAGE"
        const val CURRENT_PAGE_DEFAULT = 0
    }

    /**
     * Each read calls Snackbar.make again, and it needs the fragment view to be non-null.
     */
    private val snackbar: Snackbar
        get() = Snackbar.make(view!!.findViewById<CoordinatorLayout>(R.id.container), "", Snackbar.LENGTH_LONG)

    override fun onComponentCreated(component: FragmentComponent) {
        super.onComponentCreated(component)

        component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the value written in onSaveInstanceState, and falls back to page 0 on first
        // creation.
        currentItem = savedInstanceState?.getInt(CURRENT_PAGE) ?: CURRENT_PAGE_DEFAULT

        // Keeps at least one page on each side, so three filters keep three pages alive on either
        // side.
        view?.findViewById<MainViewPager>(R.id.mainViewPager)?.offscreenPageLimit = Math.max(preferences.filters.size, 1)
        view?.findViewById<TabLayout>(R.id.mainTabLayout)?.setupWithViewPager(view?.findViewById<MainViewPager>(R.id.mainViewPager))

        view?.findViewById<MainViewPager>(R.id.mainViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    oldItem = currentItem
                }

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Timber.d("onPageScrollStateChanged o:$oldItem c:$currentItem")

                    // Ids are looked up by pager position; if the adapter is not a
                    // MainPagerAdapter, toString on null gives the text "null".
                    val previousId = (view.findViewById<MainViewPager>(R.id.mainViewPager).adapter as? MainPagerAdapter)?.items?.get(oldItem)?.id.toString()
                    val currentId = (view.findViewById<MainViewPager>(R.id.mainViewPager).adapter as? MainPagerAdapter)?.items?.get(currentItem)?.id.toString()

                    // Argument order is (current page id, previous page id): resumed, then paused.
                    ViewPagerUpdater.update(ViewPagerState(currentId, previousId))
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentItem = position
            }
        })

        // Migrate to add "all" filter
        if (preferences.filters.none { filter -> filter.id == "all" }) {
            // The new list starts with "all" and then appends the stored filters, so [a, b]
            // becomes [all, a, b] and "all" is tab 0. The none check stops a second "all" from
            // being added.
            preferences.filters = mutableListOf<Filter>(
                    Filter(
                            id = "all",
                            name = getString(R.string.all))
            ).apply { addAll(preferences.filters) }
        }

        fun getPagerAdapter(): MainPagerAdapter {
            // The field and the adapter share this same list, so pager positions index both.
            filters = preferences.filters

            return MainPagerAdapter(
                    items = filters,
                    fragmentManager = childFragmentManager)
        }

        view?.findViewById<MainViewPager>(R.id.mainViewPager)?.adapter = getPagerAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the last selected position so that recreation can restore it in onViewCreated.
        outState.putInt(CURRENT_PAGE, currentItem)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        // Events are delivered on the main thread, and the isAdded check drops any that arrive
        // after the fragment is detached.
        smsSubscription = SMSReceived.toObservable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { sms ->
                    if (isAdded) {
                        Timber.d("SMSReceived $sms")

                        if (!snackbar.isShown) {
                            snackbar.setText("${sms?.number}: ${sms?.text}").show()
                        }
                    }
                }

        queueSubscription = QueueWatcher.toObservable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { item ->
                    if (isAdded) {
                        // Only items that are ReadyForProgress and have no filterId show the queue
                        // message.
                        if (item.progress == Progress.ReadyForProgress && item.filterId == null) {
                            Timber.d("SMSAdded to queue $item")

                            if (!snackbar.isShown) {
                                snackbar.setText("Added to queue with webhooks").show()
                            }
                        }
                    }
                }
    }

    override fun onPause() {
        super.onPause()

        // Pairs with onResume, so each resume subscribes again without leaving an older
        // subscription active.
        Rx.safeUnsubscribe(smsSubscription)
        Rx.safeUnsubscribe(queueSubscription)
    }

    /**
     * Maps each filter to an SMSListFragment, where the pager position is the index into items.
     */
    class MainPagerAdapter(
            var items: List<Filter>,
            fragmentManager: FragmentManager
    ) :
            FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): SMSListFragment {
            // The filter id is passed as text, so a null id becomes "null".
            return SMSListFragment.newInstance(items[position].id.toString())
        }

        override fun getPageTitle(position: Int): String? {
            return items[position].name
        }

        override fun getCount(): Int {
            // The tab count follows the filter list, which the "all" step keeps at one or more
            // items.
            return items.size
        }
    }
}
