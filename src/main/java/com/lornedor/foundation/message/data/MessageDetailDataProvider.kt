package com.lornedor.foundation.message.data

import android.content.Context
import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.messagelist.MessageListDataProvider

class MessageDetailDataProvider(
    private val title: String?,
    private val observer: LiveData<MessageListItem>,
    private val paginationCall: Function1<*, Unit>,
    private val clickHandler: Function3<Context, String, String, Unit>?,
    override val topButtonAction: Function1<*, Unit>,
    override val bottomButtonAction: Function1<*, Unit>?
) : ViewModelFactory.ScreenDataProvider, LabelScreenDataProvider, ObjectDataProvider,
    MessageListDataProvider, StickyButtonActionDataProvider {
    /**
     * Never reassigned here, so callers always get this provider itself.
     */
    private var objectProvider: ObjectDataProvider = this
    private var cachedTitle: String? = null

    override fun getLabelSubtitle(): String? = cachedTitle

    override fun getMessages(): LiveData<MessageListItem> {
        return observer
    }

    /**
     * List item clicks run the pagination call passed in.
     */
    override fun getOnItemClick(): Function1<*, Unit> {
        return paginationCall
    }

    override fun getObjectDataProvider(): ObjectDataProvider {
        return objectProvider
    }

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
     * When this is null, documents get no click handler.
     */
    override fun getOnDocumentClick(): Function3<Context, String, String, Unit>? {
        return clickHandler
    }
}
