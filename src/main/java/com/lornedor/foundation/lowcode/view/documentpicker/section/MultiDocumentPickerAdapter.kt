/*
 * Binds document picker rows to row detail views. For each row it picks a template from the props
 * and leaves text and image set-up to the base adapter. The list passed in is held by reference
 * and rewritten by refresh, so the caller's own list changes with it.
 */
package com.lornedor.foundation.lowcode.view.documentpicker.section

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.foundation.R
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPickerProps
import com.lornedor.foundation.lowcode.controller.DocumentPickerListItemCallback
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.documentpicker.SBSBaseDocumentPickerAdapter

/**
 * Rows of document types (or of the documents picked for one type). A tap reports the row's
 * document identifier and position.
 */
internal class MultiDocumentPickerAdapter(
    private val context: Context,
    private val documentPickerProps: DocumentPickerProps,
    private val onItemClick: (String, Int) -> Unit,
    private val items: MutableList<DocumentPickerListItem>,
    packageName: LowCodeController.PACKAGE
) : SBSBaseDocumentPickerAdapter<MultiDocumentPickerAdapter.ViewHolder, DocumentPickerListItem>(context, packageName) {

    /**
     * Replaces the rows, notifying only the changes.
     */
    fun refresh(newItems: List<DocumentPickerListItem>) {
        // The diff compares a snapshot of the current rows with the new ones, taken before the
        // list is cleared below.
        val result = DiffUtil.calculateDiff(DocumentPickerListItemCallback(items.toList(), newItems))
        // The rows are swapped in place before the updates are dispatched. getItemCount and
        // getItem therefore already report the new rows when the notified changes arrive.
        items.clear()
        items.addAll(newItems)
        result.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size

    override fun getItem(position: Int): DocumentPickerListItem = items[position]

    override fun createViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindItem(holder: RecyclerView.ViewHolder, item: DocumentPickerListItem, position: Int) {
        val rowDetail = (holder as ViewHolder).rowDetail
        // The style is reset on every bind, since a recycled view may still carry another row's
        // settings.
        rowDetail.applyDefaultStyle()
        rowDetail.setAccessibilityIdentifier(context.getString(R.string.V))
        // Picked documents use the selected template when there is one.
        val template = if (item.isDocumentSelected) {
            // When there is no selected template, picked rows fall back to the plain item
            // template.
            documentPickerProps.selectedItemTemplate ?: documentPickerProps.itemTemplate
        } else {
            documentPickerProps.itemTemplate
        }
        // The position and selected flag go to the base configuration along with the texts.
        configureTextAccessories(
            rowDetail, template, item.name, item.subtitle, item.value, position, item.isDocumentSelected
        )
        configureImageAccessories(rowDetail, template)
        // bindingAdapterPosition is read at tap time, not bind time, so a row moved by a later
        // refresh reports where it is now. It is RecyclerView.NO_POSITION (-1) while the row is
        // being removed.
        rowDetail.setOnClickListener { onItemClick(item.documentIdentifier, holder.bindingAdapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rowDetail: SBSRowDetail = view.findViewById(R.id.p)
    }
}
