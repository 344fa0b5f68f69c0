/*
 * Builds a MessageListView from a design element's DTO and connects it to screen data. Props are
 * parsed once from dto.props with Gson when the model is created, and createView then wires the
 * provider's LiveData and callbacks into a new view.
 */
package com.lornedor.foundation.lowcode.view.messagelist

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.MessageListProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class MessageListViewModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    private var listView: MessageListView? = null
    private var messageListProps: MessageListProps =
        Gson().fromJson(
            dto.props,
            MessageListProps::class.java
        )

    override fun createView(): View {
        val lifecycleOwner = context as? LifecycleOwner
        val messages = data as? MessageListDataProvider
        // Messages are observed only when the context is a LifecycleOwner and data is a
        // MessageListDataProvider. The observer skips null lists and writes to whichever view
        // listView holds when an update arrives, which is the one from the latest createView call.
        if (lifecycleOwner != null && messages != null) {
            messages.messages?.observe(lifecycleOwner) { messageList ->
                if (messageList != null) {
                    listView?.setMessages(
                        messageList
                    )
                }
            }
        }
        val newListView = MessageListView(
            context = context,
            attrs = null,
            defStyleAttr = 0,
            props =
            messageListProps,
            packageName = packageName,
            onLastItemVisibleCallback = messages?.onLastItemVisible,
            onMessageAttachmentClickedCallback = messages?.onDocumentClick
        )
        listView = newListView
        return newListView
    }
}
