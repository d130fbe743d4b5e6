package app.network

import paging.Page

/**
 * A loaded page; pageEnded tells that it came back shorter than asked for.
 */
class PageResult<T>(
    private val list: List<T>,
    val pageEnded: Boolean,
    private val hasMore: Boolean
) : Page<T> {
    override fun items(): List<T> = list
    override fun hasMore(): Boolean = hasMore
}
