package com.lornedor.foundation.lowcode.view.documentpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.foundation.R
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPickerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import unnamed.SBSDocument

internal class DocumentPickerAdapter(
    private val context: Context,
    private val documentPickerProps: DocumentPickerProps,
    private val documentItemClickObserver: (String, SBSDocument?) -> Unit,
    private var itemsList: List<DocumentPickerItem>?,
    private val packageName: LowCodeController.PACKAGE,
) :
    SBSBaseDocumentPickerAdapter<DocumentPickerAdapter.DocumentPickerViewHolder, DocumentPickerItem?>(context, packageName) {

    /**
     * Method to refresh the adapter list
     * @param refreshList - Items to be updated in the UI
     */
    fun refresh(refreshList: List<DocumentPickerItem>?) {
        // Refreshing replaces the whole list the same way as updateItems.
        updateItems(refreshList)
    }

    /**
     * Method to update the new items and notify the UI adapter for updates
     * @param refreshList - New items to be updated in the adapter
     */
    fun updateItems(refreshList: List<DocumentPickerItem>?) {
        this.itemsList = refreshList
        // The list reference is kept as given, not copied, and every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemsList?.size ?: 0

    /**
     * Method to bind the document picker view holder and displays the document passed in the document picker item
     * @see DocumentPickerViewHolder to inspect view components(UI).
     * @param holder - view holder which holds UI components
     * @param documentPicker - document picker item holder, which holds document item details like name,subtitle, document data
     * @param isDividerNeeded - flag to display separator view in the document picker item
     */
    private fun bindViewHolder(
        holder: DocumentPickerViewHolder,
        documentPicker: DocumentPickerItem?,
        isDividerNeeded: Boolean,
    ) {
        // Holders are recycled, so the style is reset before the new row is configured.
        holder.rowDetail.applyDefaultStyle()
        // The elvis applies only to the else branch: a row with a document uses
        // selectedItemTemplate, falling back to itemTemplate when that is null; a row without a
        // document always uses itemTemplate.
        val documentItemTemplate =
            if (documentPicker?.document == null) documentPickerProps.itemTemplate else documentPickerProps.selectedItemTemplate
                ?: documentPickerProps.itemTemplate
        configureTextAccessories(holder.rowDetail,
            documentItemTemplate,
            documentPicker?.name,
            documentPicker?.value,
            documentPicker?.subtitle
        )
        configureImageAccessories(
            holder.rowDetail,
            documentItemTemplate
        )

        // A listener is attached only when the item exists; reading documentIdentifier before it
        // is assigned throws.
        documentPicker?.documentIdentifier?.let { documentIdentifier ->
            holder.rowDetail.setOnClickListener {
                documentItemClickObserver(
                    documentIdentifier,
                    documentPicker.document
                )
            }
        }
        holder.divider.visibility = if (isDividerNeeded) View.VISIBLE else View.GONE
    }

    /**
     * Returns null when the list is null; an out-of-range position throws.
     */
    override fun getItem(position: Int) = itemsList?.get(position)


    override fun createViewHolder(view: View): DocumentPickerViewHolder {
        return DocumentPickerViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentPickerViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.flowcode_document_picker_row, parent, false)
        return DocumentPickerViewHolder(v)
    }

    override fun bindItem(
        holder: RecyclerView.ViewHolder,
        item: DocumentPickerItem?,
        position: Int,
    ) {
        holder as DocumentPickerViewHolder
        holder.rowDetail.setAccessibilityIdentifier(context.getString(R.string.V))
        // The row is read from itemsList by position rather than from the item argument.
        val documentPicker = itemsList?.get(position)
        val isDividerNeeded =
            !(position == (itemsList?.size.let { size -> size?.minus(1) }))
        bindViewHolder(holder, documentPicker, isDividerNeeded)
    }

    /**
     * Inner class for the UI holder, which holds UI components from the item layout
     */
    inner class DocumentPickerViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val rowDetail: SBSRowDetail = view.findViewById(R.id.p)
        val divider: View = view.findViewById(R.id.o)
    }
}
