/*
 * A ListView that loads pages in reverse. It fetches a first page on load, then fetches again
 * whenever the user scrolls near the top. Each fetch runs on the IO dispatcher, and the items are
 * delivered to the listener on the Main dispatcher. After each non-empty page, the supplier is
 * replaced by one built from that page's last item. The loading flag lets only one fetch start at
 * a time, and pageable records the latest page's hasMore().
 */
package kr.pelvara.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.AbsListView
import android.widget.ListView

import paging.Page

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReversedPageableListView<D> : ListView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Holds the most recently started fetch so that the next load can cancel it.
     */
    private var job: Job? = null
    private lateinit var supplier: () -> Page<D>
    /**
     * Given the last item of a page, returns the supplier for the following page.
     */
    private lateinit var nextSupplierFunction: (D) -> () -> Page<D>
    private lateinit var onLoadDataListener: (List<D>)->Unit
    private var loading: Boolean = false
    private var pageable: Boolean = false

    private fun initialize() {
        setPageable(false)
        // The first page is loading: scrolling starts no other fetch until it is delivered
        loading = true
        val handleData: (page: Page<D>) -> Unit = { page ->
            val newList = page.items()
            setPageable(page.hasMore())

            if (!newList.isEmpty()) {
                // The last item keys the next fetch: for example, a page [a, b, c] makes the next
                // supplier nextSupplierFunction(c).
                val lastItem = newList[newList.size-1]
                supplier = nextSupplierFunction(lastItem)
                CoroutineScope(Dispatchers.Main).launch {
                    // Transcript scrolling is off while the listener runs, so that list changes
                    // made there do not jump the list to the bottom; always-scroll is restored
                    // afterwards.
                    transcriptMode = TRANSCRIPT_MODE_DISABLED
                    onLoadDataListener(newList)
                    transcriptMode = TRANSCRIPT_MODE_ALWAYS_SCROLL
                    loading = false
                }
            } else {
                // Nothing to deliver, so a later scroll may fetch again.
                loading = false
            }
        }
        job = CoroutineScope(Dispatchers.IO).launch { handleData(supplier()) }

        setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Stops here when no more pages are expected, unless the list holds exactly one
                // item.
                if (!pageable && totalItemCount != 1) {
                    return
                }
                // Fetches when the top visible row is at index 10 or lower, that is, within the
                // first eleven rows.
                if (firstVisibleItem <= 10) {
                    if (!loading) {
                        loading = true
                        job = CoroutineScope(Dispatchers.IO).launch { handleData(supplier()) }
                    }
                }
            }
        })
    }

    private fun setPageable(pageable: Boolean) {
        if (this.pageable == pageable) {
            return
        }
        this.pageable = pageable
    }

    fun load(
        firstSupplier: () -> Page<D>,
        nextSupplierFunction: (D) -> () -> Page<D>,
        onLoadDataListener: (List<D>)->Unit) {
        // Cancels any fetch in flight before the suppliers and listener are replaced.
        job?.cancel()
        this.supplier = firstSupplier
        this.onLoadDataListener = onLoadDataListener
        this.nextSupplierFunction = nextSupplierFunction
        // Starts the first fetch and installs a new scroll listener; the lateinit fields must be
        // set before this point.
        initialize()
    }
}
