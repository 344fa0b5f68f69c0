package com.lornedor.foundation.message.data

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.message.SendSecureMessage
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowInboxDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.rowinbox.RowInboxListItem
import com.lornedor.foundation.lowcode.view.rowinbox.RowInboxListItem.RowInboxItem

/**
 * Feeds the secure-message inbox list. [messages] is the first page (SendSecureMessage items);
 * later pages arrive through [buildItems] and [notifyListItemTapped], which hands them to the
 * list's data callback. A row shows the category as title, the date, the content and an unread
 * dot (circle image) while the message has no readAt.
 */
class MessageInboxDataProvider(
    private val onRowItemTapped: (RowInboxItem?) -> Unit,
    private val onLoadNewData: (List<SBSMapping>) -> Unit,
    private val messages: List<*>?,
    private val headerTitle: String?,
    override val topButtonAction: ((String) -> Unit)?,
    override val bottomButtonAction: ((String) -> Unit)?,
    private val isLoading: () -> Boolean,
    private val unreadColor: Int
) : RowInboxDataProvider, StickyButtonActionDataProvider, ObjectDataProvider {

    private var dataCallback: ((List<RowInboxItem>?) -> Unit)? = null

    val objectDataProvider: ObjectDataProvider?
        get() = this

    override fun getValue(key: String): String? = ""

    override fun setDataCallback(data: (List<RowInboxItem>?) -> Unit) {
        dataCallback = data
    }

    /**
     * The inbox pages until a page comes back without a next range.
     */
    override val hasMoreRows: Boolean
        get() = !messages.isNullOrEmpty()

    override fun hasMorePages(): Boolean = !messages.isNullOrEmpty()

    override fun getLoadMoreAction(): (() -> Unit)? = { isLoading() }

    override val selectionCallback: (RowInboxItem) -> Unit
        get() = { onRowItemTapped(it) }

    override val refreshCallback: (List<SBSMapping>?) -> Unit
        get() = { onLoadNewData(it ?: emptyList()) }

    override fun createListItem(mappings: List<SBSMapping>): RowInboxListItem =
        RowInboxListItem(headerTitle, buildItems(mappings, messages).toMutableList())

    /**
     * One row per SendSecureMessage in [data]; other values are skipped. A reply thread is opened
     * through its thread id, a single message through its own id.
     */
    fun buildItems(mappings: List<SBSMapping>?, data: List<*>?): List<RowInboxItem> =
        data.orEmpty().filterIsInstance<SendSecureMessage>().map { message ->
            RowInboxItem(
                identifier = message.thread?.id ?: message.id,
                startTitle = message.category.name,
                endTitle = message.createdAt,
                description = message.content,
                circleImageColor = unreadColor,
                endImage = null,
                startImage = null,
                startImageShown = message.readAt == null,
                endImageShown = !message.attachments.isNullOrEmpty(),
                customIdentifier = message
            )
        }

    /**
     * Appends [items] (a following page) to the list shown on screen.
     */
    fun notifyListItemTapped(items: List<RowInboxItem>) {
        dataCallback?.invoke(items)
    }
}
