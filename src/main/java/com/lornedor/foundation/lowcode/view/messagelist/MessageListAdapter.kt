/*
 * Shows message models as SBSMessage views, each configured only after a shared logo has loaded.
 * Each bind records its model on the holder, so a late logo callback can tell whether the holder
 * still shows that model. refreshItems diffs the current list against a new one, refills the same
 * list object and then tells the RecyclerView what changed.
 */
package com.lornedor.foundation.lowcode.view.messagelist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.molecules.SBSMessage
import com.lornedor.foundation.common.utils.ImageUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.MessageListProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.MessageListItemCallback

internal class MessageListAdapter(private val context: Context,
                                  private val messageListProps: MessageListProps,
                                  private val itemClickObserver: (String, String, String) -> Unit,
                                  private var itemsList: MutableList<MessageListModel>? = mutableListOf()) : RecyclerView.Adapter<MessageListAdapter.MessageListViewHolder>() {

    /**
     * Binds the message at the given position to its view once the logo is loaded
     */
    override fun onBindViewHolder(holder: MessageListViewHolder, position: Int) {

        val model = itemsList?.get(position)
        // The logo arrives in a callback, possibly after this holder was recycled for another
        // position; the identity check below drops the config for a model the holder no longer
        // shows.
        holder.boundModel = model

        LowCodeController.setImageDrawableFromCDN(context, ImageUtils.lookupString("logo"), null, null) { image, _ ->
            model?.takeIf { holder.boundModel === it }?.createMessageConfig(context, messageListProps, image) { messageId: String, documentId: String, documentName: String ->
                itemClickObserver(messageId, documentId, documentName)
            }?.let {  holder.message.setMessageConfig(it) }

        }
    }

    /**
     * Creates the message view of a list item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageListViewHolder {
        // viewType is ignored, so every item uses the same view, built in code with full width and
        // content height.
        return MessageListViewHolder(SBSMessage(context).also { it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ) })
    }

    fun refreshItems(refreshList: List<MessageListModel>?) {
        val currentItems = itemsList ?: return
        // currentItems is the same list object as itemsList, so the diff must be calculated before
        // the clear, which would otherwise leave it with no old items to compare.
        val diffResult = DiffUtil.calculateDiff(
                MessageListItemCallback(currentItems, refreshList)
        )
        itemsList?.clear()
        // A null refreshList leaves the adapter with no items.
        itemsList?.addAll(refreshList ?: listOf())
        // Updates are dispatched only after the list holds the new items, so the resulting
        // notifications agree with getItemCount.
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Total number of view items in the list
     */
    override fun getItemCount(): Int {
        return itemsList?.size ?: 0
    }

    inner class MessageListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val message: SBSMessage = view as SBSMessage

        /**
         * The model most recently bound to this holder.
         */
        var boundModel: MessageListModel? = null
    }
}
