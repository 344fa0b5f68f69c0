/*
 * Compares old and new document picker item lists for DiffUtil, using plain equality for both item
 * identity and contents.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.recyclerview.widget.DiffUtil
import com.lornedor.foundation.lowcode.view.documentpicker.section.DocumentPickerListItem

class DocumentPickerListItemCallback(
    private val oldList: List<DocumentPickerListItem>,
    private val newList: List<DocumentPickerListItem>?
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return oldList[oldPosition] == newList?.get(newPosition)
    }

    override fun getNewListSize(): Int {
        // A null new list counts as empty, so DiffUtil never asks about a new position and get is
        // not reached on null.
        return newList?.size ?: 0
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return oldList[oldPosition] == newList?.get(newPosition)
    }
}
