package com.lornedor.foundation.lowcode.controller

/**
 * Data provider for the pagination
 */
interface PaginationCallbacks {

    /** Check if there are more pages to be loaded
     * [default implementation - returns false]
     * @return boolean
     */
    fun hasMorePages(): Boolean {
        // Taken together, these defaults describe a list with a single page, no load-more action
        // and an unknown page count.
        return false
    }

    /** Load more pages action
     * [default implementation - returns null]
     * @return null
     */
    fun getLoadMoreAction(): (() -> Unit)? {
        return null
    }

    /** The count of pages (if available)
     * [default implementation - returns null]
     * @return null
     */
    fun getPageCount(): Int? {
        return null
    }

}
