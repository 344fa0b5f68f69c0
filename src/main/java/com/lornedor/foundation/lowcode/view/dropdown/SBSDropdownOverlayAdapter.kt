/*
 * Renders dropdown options as SBSRowDetail rows in a RecyclerView. Each row shows the item's label
 * and, if it has one, a tiny start icon. A tapped row hands its item back through clickCallback.
 * The whole list is swapped through setItems, which rebinds every row.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.molecules.SBSRowDetail.Accessory
import com.lornedor.components.molecules.SBSRowDetail.SBSRowDetailImageSize
import com.lornedor.components.molecules.SBSRowDetail.TextViewAttributes
import com.lornedor.components.theme.RowDetailConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils

class SBSDropdownOverlayAdapter(
    private val clickCallback: (AutoCompleteItem?) -> Unit
) : RecyclerView.Adapter<SBSDropdownOverlayAdapter.SBSDropdownOverlayViewHolder>() {

    private var items: List<AutoCompleteItem?>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SBSDropdownOverlayViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.dropdown_cell, parent,false)
        return SBSDropdownOverlayViewHolder(view)
    }

    override fun onBindViewHolder(holder: SBSDropdownOverlayViewHolder, position: Int) {
        // Every row gets the same content description from a string resource, whatever item it
        // shows.
        UniqueLocatorUtils.setContentDescriptionFromResource(
            holder.itemView,
            R.string.sbs_dropdown_next_contentDescription
        )
        holder.rowDetail.apply {
            setTextViewAttributes(
                Accessory.START_TOP_TEXT,
                TextViewAttributes(
                    text = items?.get(position)?.showLabel,
                    color = RowDetailConfig.valueColor,
                    typography = null
                )
            )
            setAccessoryText(Accessory.START_TOP_TEXT)
            // Rows whose item has no leftIcon have the start image set to GONE.
            items?.get(position)?.leftIcon?.let {
                setAccessoryImageAttribute(
                    accessory = Accessory.START_IMAGE,
                    imageAttr = SBSRowDetail.ImageViewAttribute(
                        imageDrawable = it,
                        imageSize = SBSRowDetailImageSize.Tiny
                    )
                )
            }?:setAccessoryVisibility(Accessory.START_IMAGE, View.GONE)
            // The listener keeps the bound position and looks the item up in the current list when
            // the row is tapped.
            this.setOnClickListener {
                onItemClicked(position, it)
            }
        }
    }
    private fun onItemClicked(position: Int, view: View) {
        // A null list or a null entry at this position passes null to the callback.
        clickCallback(items?.get(position))
    }

    override fun getItemCount(): Int {
        // No list yet means zero rows.
        return items?.size ?: 0
    }

    fun setItems(items: List<AutoCompleteItem?>?) {
        this.items = items
        // There is no diffing, so all visible rows are rebound after every replacement.
        notifyDataSetChanged()
    }

    class SBSDropdownOverlayViewHolder(row: View) :
        RecyclerView.ViewHolder(row) {
        val rowDetail: SBSRowDetail =
            row.findViewById<SBSRowDetail>(R.id.dropdown_cell_row_detail)
    }
}
