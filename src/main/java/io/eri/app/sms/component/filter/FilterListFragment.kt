/*
 * Shows the saved filters from ApplicationPreferences as a list, leaving out the filter whose id
 * is "all", and shows a hint view when no other filter is left. Resume, swipe-to-refresh and
 * delete all rebuild the adapter's items from preferences in update, and updateUI then switches
 * between the list and the hint. The button and row taps open FilterActivity for a result through
 * the hosting activity. Injection must happen before the lazy adapter is built, and onViewCreated
 * must run before anything that touches the view or scrollListener.
 */
package io.eri.app.sms.component.filter

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import io.eri.app.sms.ApplicationPreferences
import io.eri.app.sms.R
import io.eri.app.sms.api.Filter
import io.eri.app.sms.api.RequestCode
import io.eri.app.sms.common.EndlessRecyclerViewScrollListener
import io.eri.app.sms.common.MySwipeRefreshLayout
import io.eri.app.sms.component.sms.FragmentRefreshListener
import io.eri.app.sms.dagger.component.FragmentComponent
import io.eri.app.sms.dagger.support.fragment.BaseFragment
import timber.log.Timber
import javax.inject.Inject

class FilterListFragment : BaseFragment(), FragmentRefreshListener, FilterListAdapter.Listener {
  /**
   * Set when a result with the detail-page request code arrives, and cleared on every resume.
   */
  private var backFromDetailPage = false

  /**
   * The adapter is built on first use, and it reads preferences, so onComponentCreated must
   * already have injected them.
   */
  private val adapter by lazy {
    FilterListAdapter(this, preferences)
  }

  @Inject
  lateinit var preferences: ApplicationPreferences

  /**
   * Assigned in onViewCreated. Both update and updateUI call resetState on it, so neither may run
   * before the view exists.
   */
  private lateinit var scrollListener: EndlessRecyclerViewScrollListener

  override fun onComponentCreated(component: FragmentComponent) {
    super.onComponentCreated(component)
    component.inject(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_filterlist, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    this.view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)?.apply {
      setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent)
    }
    this.view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)?.apply {
      // The swipe gesture calls update directly, while refresh first switches the indicator on.
      setOnRefreshListener { this@FilterListFragment.update() }
    }
    val layoutManager = LinearLayoutManager(context)
    this.view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).setHasFixedSize(true)
    this.view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).isNestedScrollingEnabled = true
    this.view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).layoutManager = layoutManager
    this.view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).itemAnimator = DefaultItemAnimator()

    scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
      // This only logs, because update already loads every filter in one pass.
      override fun onLoadMore(page: Int, totalItemsCount: Int) {
        Timber.d("onLoadMore: $page - $totalItemsCount")
      }
    }

    this.view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).addOnScrollListener(scrollListener)
    this.view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).adapter = adapter

    this.view!!.findViewById<FloatingActionButton>(R.id.fab).apply {
      setOnClickListener {
        // No BUNDLE_FILTER_ID extra is sent here, unlike onClick.
        activity?.startActivityForResult(Intent(activity, FilterActivity::class.java), RequestCode.BackFromDetailPage.code)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    backFromDetailPage = false
    // A resume that happens while the indicator is showing skips the reload.
    if (view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
      return
    }
    refresh()
  }

  override fun onPause() {
    super.onPause()
    view!!.findViewById<LinearLayout>(R.id.hintView).visibility = View.GONE
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only the detail-page request code is handled here, and every other code goes to the base
    // class.
    if (requestCode == RequestCode.BackFromDetailPage.code) {
      backFromDetailPage = true
    } else super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * FilterListAdapter.Listener
   */

  override fun onClick(filter: Filter) {
    activity?.startActivityForResult(Intent(activity, FilterActivity::class.java).apply {
      putExtra("BUNDLE_FILTER_ID", filter.id)
    }, RequestCode.BackFromDetailPage.code)
  }

  override fun onDelete(filter: Filter) {
    // Removes the filter through the property's minus-assign and then reloads, so the row
    // disappears.
    preferences.filters -= filter
    refresh()
  }

  /**
   * FragmentRefreshListener
   */

  override fun refresh() {
    // update turns the indicator off again at its start, so it stays on only during this
    // synchronous call.
    view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    update()
  }

  private fun update() {
    view!!.findViewById<MySwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
    view!!.findViewById<LinearLayout>(R.id.hintView).visibility = View.GONE
    // The items are cleared before they are added, so repeated updates don't duplicate rows.
    adapter.items.clear()
    scrollListener.resetState()
    // For example, stored filters "all", "a" and "b" appear as two rows, "a" and "b".
    val filters = preferences.filters.filter {
      it.id != "all"
    }
    adapter.items.addAll(filters)
    // isActive is always true here, so only emptiness decides whether the list or the hint is
    // shown.
    updateUI(true, adapter.items.isEmpty())
  }

  private fun updateUI(isActive: Boolean, isEmpty: Boolean = false) {
    // While active, exactly one of the list and the hint is visible; when inactive, both are
    // hidden and the items are emptied.
    view!!.findViewById<RecyclerView>(R.id.recyclerViewIssues).visibility = if (isActive && !isEmpty) View.VISIBLE else View.GONE
    view!!.findViewById<LinearLayout>(R.id.hintView).visibility = if (isActive && isEmpty) View.VISIBLE else View.GONE
    if (!isActive) {
      adapter.items.clear()
      scrollListener.resetState()
    }
    // A full notify is used because the item list was replaced as a whole.
    adapter.notifyDataSetChanged()
  }

  companion object {
    @JvmStatic
    fun newInstance(): FilterListFragment = FilterListFragment().apply {
      arguments = Bundle()
    }
  }
}
