package paging

/**
 * One page of a list that is loaded a page at a time.
 */
interface Page<D> {
    fun items(): List<D>
    fun hasMore(): Boolean
}
