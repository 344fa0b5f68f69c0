/*
 * Lets DiffUtil compare an old and a new message list, treating a null new list as empty.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.recyclerview.widget.DiffUtil
import com.lornedor.foundation.lowcode.view.messagelist.MessageListModel

class MessageListItemCallback(private val oldList: List<MessageListModel>,
                              private val newList: List<MessageListModel>?) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList?.size ?: 0

    /**
     * Identity and contents use the same equality check, so DiffUtil treats any changed item as
     * removed and inserted rather than updated.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList?.get(newItemPosition)

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList?.get(newItemPosition)
}
