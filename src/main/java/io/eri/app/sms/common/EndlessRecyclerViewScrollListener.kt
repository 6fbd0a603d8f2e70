package io.eri.app.sms.common

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Calls onLoadMore with the next page once the list is scrolled to within VISIBLE_THRESHOLD items
 * of its end, and not again until more items have arrived.
 */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        // A shrunken list means the data was replaced: start counting pages again.
        if (totalItemCount < previousTotalItemCount) {
            resetState()
        }
        // While a page is loading, a grown item count means the page has arrived. Loading ends and
        // the new count becomes the baseline.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // E.g. with 40 items and position 36 the last one visible, 36 + 5 > 40, so the next page
        // is requested. It is requested once, until the count grows again.
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount)
            loading = true
        }
    }

    /**
     * Call whenever the list is cleared or filled anew.
     */
    fun resetState() {
        currentPage = 0
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)

    companion object {
        private const val VISIBLE_THRESHOLD = 5
    }
}
