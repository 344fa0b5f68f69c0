package com.lornedor.foundation.lowcode.view.messagelist

import androidx.lifecycle.LiveData

/**
 * Supplies observable messages and click handlers for a message list.
 */
interface MessageListDataProvider {
    val messages: LiveData<List<MessageListModel>?>
    val onItemClick: (String) -> Unit
    val onDocumentClick: (String, String, String) -> Unit

    /**
     * Told the item count when the oldest message scrolls into view; none by default.
     */
    val onLastItemVisible: ((Int?) -> Unit)?
        get() = null
}
