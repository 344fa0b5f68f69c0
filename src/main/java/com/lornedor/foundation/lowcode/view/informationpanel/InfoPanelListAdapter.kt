/*
 * Shows each InfoPanelListItem as a full-width SBSInformationPanel in a RecyclerView. Holders are
 * created bare, and bind sets the content description, text and panel type, then removes
 * horizontal margins.
 */
package com.lornedor.foundation.lowcode.view.informationpanel

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils

class InfoPanelListAdapter(private var items: ArrayList<InfoPanelListItem>) :
    RecyclerView.Adapter<InfoPanelListAdapter.InfoPanelListViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoPanelListViewHolder {
        val view = SBSInformationPanel(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return InfoPanelListViewHolder(view)
    }

    override fun onBindViewHolder(holder: InfoPanelListViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Ids equal positions, so they shift when items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position; onCreateViewHolder ignores the type.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class InfoPanelListViewHolder(private val panelView: View) :
        RecyclerView.ViewHolder(panelView) {

        /**
         * Views that are not an SBSInformationPanel are left unchanged.
         */
        fun bind(item: InfoPanelListItem) {
            (panelView as? SBSInformationPanel)?.run {
                UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.M)
                configure(
                    text = item.text,
                    panelType = item.panelType
                )
                setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
            }
        }
    }
}
