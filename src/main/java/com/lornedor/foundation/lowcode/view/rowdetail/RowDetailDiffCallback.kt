package com.lornedor.foundation.lowcode.view.rowdetail

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil implementation for RowDetail list changes.
 * Optimizes RecyclerView updates by only updating changed items.
 */
class RowDetailDiffCallback(
    private val oldList: List<RowDetail>,
    private val newList: List<RowDetail>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size
    /**
     * Both checks use ==, which for RowDetail is instance identity; a field changed in place on
     * the same instance is reported as unchanged.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition] == newList[newItemPosition]
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition] == newList[newItemPosition]
}
