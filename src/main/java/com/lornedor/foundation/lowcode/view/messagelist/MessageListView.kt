/*
 * Hosts a vertical RecyclerView that shows messages through MessageListAdapter and passes scroll
 * and attachment events to callbacks given at construction. The init block stores the props before
 * building the RecyclerView, because the adapter is created from them. setMessages pushes new
 * lists into the adapter. The scroll listener calls onLastItemVisible when a dragged list reaches
 * its last adapter position, and attachment clicks are forwarded to onAttachmentClicked.
 */
package com.lornedor.foundation.lowcode.view.messagelist

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.MessageListProps
import com.lornedor.foundation.lowcode.controller.LowCodeController

class MessageListView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    props: MessageListProps,
    packageName: LowCodeController.PACKAGE,
    onLastItemVisibleCallback: ((Int?) -> Unit)?,
    onMessageAttachmentClickedCallback: ((String, String, String) -> Unit)?
) : LinearLayout(context, attrs, defStyleAttr) {

    private var recyclerView: RecyclerView? = null
    private var adapter: MessageListAdapter? = null

    /**
     * Starts true and is set false on the first drag; the end-of-list callback fires only while it
     * is false, so layout passes and scrolls before any drag report nothing.
     */
    private var allowLastItemCallback = true

    /** Item count last reported at the end of the list, or -1 once the list has left the end. */
    private var lastReportedItemCount = -1

    private var packageName: LowCodeController.PACKAGE = packageName
    private lateinit var messageListProps: MessageListProps
    private var onLastItemVisible: ((Int?) -> Unit)? = onLastItemVisibleCallback
    private var onAttachmentClicked: ((String, String, String) -> Unit)? = onMessageAttachmentClickedCallback

    init {
        messageListProps = props
        initialize()
    }

    private fun attachScrollListener() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    allowLastItemCallback = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                layoutManager?.let { manager ->
                    val visibleItemCount = manager.itemCount
                    val firstVisibleItem = manager.findLastVisibleItemPosition()
                    // Reports the item count once the last position is reached after the user started dragging
                    if (firstVisibleItem != RecyclerView.NO_POSITION) {
                        // Example: with 20 items, position 19 visible and a drag already begun, 20
                        // differs from -1, so 20 is stored and reported. Later scroll events at
                        // position 19 stay silent until the count changes, say to 40 after more
                        // items load, or until the list moves away from the end and the stored
                        // count drops back to -1.
                        if (firstVisibleItem == visibleItemCount - 1 && !allowLastItemCallback) {
                            if (visibleItemCount != lastReportedItemCount) {
                                lastReportedItemCount = visibleItemCount
                                // Passes the adapter's own count, which is null only if the
                                // RecyclerView has no adapter.
                                onLastItemVisible?.invoke(recyclerView.adapter?.itemCount)
                            }
                        } else {
                            lastReportedItemCount = -1
                        }
                    }
                }
            }
        })
    }

    private fun createRecyclerView() = RecyclerView(context).apply {
        recyclerView = this
        adapter = MessageListAdapter(
            context = context,
            messageListProps = messageListProps,
            itemClickObserver = { messageIdentifier, attachmentId, documentName ->
                onAttachmentClicked?.invoke(messageIdentifier, attachmentId, documentName)
            }
        ).also { adapter ->
            this@MessageListView.adapter = adapter
        }
        
        // With reverseLayout, the first adapter position is drawn at the bottom and the last at
        // the top, so the last-item callback fires when the list is scrolled up to its top.
        layoutManager = LinearLayoutManager(context).apply {
            reverseLayout = true
            stackFromEnd = true
        }

        isNestedScrollingEnabled = true

        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        UniqueLocatorUtils.setContentDescriptionFromResource(
            this,
            R.string.P
        )
        tag = "nestedRecyclerView"

        attachScrollListener()
    }

    private fun getProfileImageDrawable() {
        addView(createRecyclerView())
    }

    private fun initialize() {
        orientation = VERTICAL
        getProfileImageDrawable()
    }

    fun setMessages(messages: List<MessageListModel>) {
        adapter?.refreshItems(messages)
        if (messages.size <= 50) {
            // Posted so that the jump to position 0, the bottom item, runs after the adapter
            // update; lists longer than 50 keep their current scroll position.
            recyclerView?.post {
                recyclerView?.scrollToPosition(0)
            }
        }
    }
}
