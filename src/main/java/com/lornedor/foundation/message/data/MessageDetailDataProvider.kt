package com.lornedor.foundation.message.data

import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.messagelist.MessageListDataProvider
import com.lornedor.foundation.lowcode.view.messagelist.MessageListModel

class MessageDetailDataProvider(
    private val title: String?,
    private val observer: LiveData<List<MessageListModel>?>,
    private val paginationCall: (Int?) -> Unit,
    private val clickHandler: ((String, String, String) -> Unit)?,
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)?
) : ViewModelFactory.ScreenDataProvider, LabelScreenDataProvider, ObjectDataProvider,
    MessageListDataProvider, StickyButtonActionDataProvider {
    /**
     * Never reassigned here, so callers always get this provider itself.
     */
    private var objectProvider: ObjectDataProvider = this
    private var cachedTitle: String? = null

    override val labelSubtitle: String?
        get() = cachedTitle

    override val messages: LiveData<List<MessageListModel>?>
        get() = observer

    /**
     * Reaching the end of the list runs the pagination call passed in, with the message count.
     */
    override val onLastItemVisible: (Int?) -> Unit
        get() = paginationCall

    /**
     * A tapped message has no action of its own; pagination follows the end of the list.
     */
    override val onItemClick: (String) -> Unit
        get() = {}

    override val objectDataProvider: ObjectDataProvider
        get() = objectProvider

    /**
     * Unlike MessageDataProvider, the title has no localized prefix. A null title gives an empty
     * string.
     */
    override fun getValue(key: String): String {
        return when (key) {
            "message.title" -> title ?: ""
            else -> ""
        }
    }

    /**
     * When no handler is given, document taps do nothing.
     */
    override val onDocumentClick: (String, String, String) -> Unit
        get() = clickHandler ?: { _, _, _ -> }
}
