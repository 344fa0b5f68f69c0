/*
 * Shows a list of Predictions as rows of description text. A tap on a row reports that row's place
 * id and the part of its description before the first comma to the action callback. submitList
 * replaces the list wholesale and redraws every row. Before the first call, the adapter reports
 * zero items. The Context captured when holders are created is reused during binding to resolve
 * the divider colour.
 */
package com.lornedor.foundation.lowcode.view.addresspicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.address.Predictions

class SBSAddressPickerLocationSearchAdapter(
    private val action: (placeId: String, placeDescription: String) -> Unit
) : RecyclerView.Adapter<SBSAddressPickerLocationSearchAdapter.ViewHolder>() {
    /**
     * Null until submitList is first called; getItemCount maps null to zero rows.
     */
    private var predictions: List<Predictions>? = null
    /**
     * Set in onCreateViewHolder, which RecyclerView runs before any holder is bound.
     */
    private lateinit var context: Context
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.F0)
        val divider: SBSDivider = view.findViewById(R.id.n)
    }

    fun submitList(predictions: List<Predictions>) {
        this.predictions = predictions
        // No diffing is done; every visible row is rebound after each submit.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.flowcode_address_search_item, parent, false)

        // Every row gets the same content description, independent of its prediction.
        val contentDescription = context.getString(R.string.O)
        UniqueLocatorUtils.setContentDescription(view, contentDescription)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = predictions?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Skips binding if no list has been submitted yet.
        val item = predictions?.get(position) ?: return
        holder.titleView.text = item.description
        holder.divider.setDividerColor(context.resources.getColor(R.color.h, context.theme))
        holder.itemView.setOnClickListener {
            // Rows whose placeId is null ignore taps.
            item.placeId?.let { placeId ->
                val placeDesc = item.description?.split(",")?.get(0) ?: ""
                action(placeId, placeDesc)
            }
        }
    }
}
