/*
 * Shows the user's picked upload documents as rows in a RecyclerView, each styled from the file
 * preview template in the upload props. Rows get their title, start and end icons, and a bottom
 * divider in bindItem. A tap passes the row's current adapter position and its entity to the click
 * callback. The item list may start as null; refreshItems creates it, and replaceItem and
 * removeItem edit it in place with matching notify calls.
 */
package com.lornedor.foundation.lowcode.view.uploadfile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSUploadDocumentProps
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity

/**
 * While itemsList is null, getItemCount reports 0 and replaceItem and removeItem do nothing to the
 * list.
 */
class UploadDocumentPickerAdapter(
    private val props: SBSUploadDocumentProps,
    private val documentItemClickObserver: (Int?, UploadDocumentEntity?) -> Unit,
    private var itemsList: MutableList<UploadDocumentEntity>?
) :
    RecyclerView.Adapter<UploadDocumentPickerAdapter.UploadDocumentPickerViewHolder>() {

    /**
     * With 3 items, positions 0 and 1 show a divider and position 2, the last, hides it.
     */
    override fun onBindViewHolder(holder: UploadDocumentPickerViewHolder, position: Int) {
        val data = itemsList?.get(position)
        bindItem(
            holder,
            data,
            isDividerNeeded = position != itemsList?.size?.minus(1)
        )
    }

    /**
     * The icon and its tint are applied only when the key resolves to a drawable, and the tint
     * also needs a non-null color. The identifier is set whatever the lookup returns.
     */
    private fun bindAccessory(rowDetail: SBSRowDetail, imageKey: String, accessory: SBSRowDetail.Accessory, iconColor: Int?) {
        val context = rowDetail.context
        IconUtils.getIconDrawable(context, imageKey)?.let {
            rowDetail.setAccessoryImage(accessory, it)
            iconColor?.let { rowDetail.setAccessoryImageTint(accessory, it) }
        }
        rowDetail.setAccessoryImageIdentifier(accessory, imageKey)
    }

    private fun bindItem(
        holder: UploadDocumentPickerViewHolder,
        data: UploadDocumentEntity?,
        isDividerNeeded: Boolean
    ) {
        data?.let { entity ->
            val detail = holder.getDetailView()
            detail.setAccessibilityIdentifier(detail.context.getString(R.string.V))
            val startLeft = SBSRowDetail.Accessory.START_TOP_TEXT

            detail.setTextViewAttributes(
                startLeft,
                SBSRowDetail.TextViewAttributes(
                    entity.name,
                    SBSColorMapper.getColor(
                        props.filePreviewItemTemplate?.filePreviewTitle?.color
                    ),
                    typography = props.filePreviewItemTemplate?.filePreviewTitle?.typography
                )
            )
            detail.setAccessoryText(startLeft)
            detail.setAccessoryTextIdentifier(startLeft, entity.name)

            // A missing template image falls back to an empty key. The end icon is always tinted
            // with the theme's disabled color.
            bindAccessory(detail, props.filePreviewItemTemplate?.filePreviewEndImage ?: "", SBSRowDetail.Accessory.END_IMAGE, ThemeConfig.disabledColor)
            bindAccessory(detail, props.filePreviewItemTemplate?.filePreviewStartImage ?: "", SBSRowDetail.Accessory.START_IMAGE, SBSColorMapper.getColor(props.filePreviewItemTemplate?.filePreviewStartImageColor)
            )
            // Reading adapterPosition at tap time, not the bound position, keeps the index right
            // after rows above are removed. It can be -1, which removeItem ignores.
            detail.setCLickListener {
                documentItemClickObserver(
                    holder.adapterPosition,
                    data
                )
            }
            holder.getDividerView().isVisible = isDividerNeeded
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadDocumentPickerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.flowcode_document_picker_row, parent, false)
        return UploadDocumentPickerViewHolder(view)
    }

    fun getItems(): MutableList<UploadDocumentEntity>? {
        return itemsList
    }

    /**
     * position must be inside the list, or MutableList.set throws.
     */
    fun replaceItem(
        item: UploadDocumentEntity,
        position: Int
    ) {
        itemsList?.set(
            position,
            item
        )
        notifyItemChanged(position)
    }

    /**
     * An existing list is appended to, not replaced. For example, 2 items plus a refresh of 3
     * gives 5 rows, and all rows rebind.
     */
    fun refreshItems(refreshList: List<UploadDocumentEntity>) {
        if (itemsList == null) {
            itemsList = refreshList.toMutableList()
        } else {
            itemsList?.addAll(refreshList)
        }
        notifyDataSetChanged()
    }

    /**
     * After the removal, the row that is now last is rebound so its divider hides under the rule
     * in onBindViewHolder.
     */
    fun removeItem(deletedPosition: Int?) {
        deletedPosition?.let { position ->
            if (position > -1) {
                itemsList?.removeAt(position)
                notifyItemRemoved(position)
                // Refresh the new last row so its divider is updated
                itemsList?.let { notifyItemChanged(it.lastIndex) }
            }
        }
    }

    override fun getItemCount() = itemsList?.size ?: 0

    inner class UploadDocumentPickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val detailView: SBSRowDetail = view.findViewById(R.id.p)
        private val dividerView: View = view.findViewById(R.id.o)
        fun getDividerView() = dividerView
        fun getDetailView() = detailView
    }
}
