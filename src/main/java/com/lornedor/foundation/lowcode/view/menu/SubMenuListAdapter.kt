/*
 * Shows a fixed list of navigation elements as rows, each with a localized title and an end icon.
 * The adapter reads dtoList by position on every bind and hands the tapped element to onClick,
 * leaving what a tap does to the caller.
 */
package com.lornedor.foundation.lowcode.view.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController

open class SubMenuListAdapter(private val packageType: LowCodeController.PACKAGE,
                                  private val dtoList: List<@JvmSuppressWildcards SBSNavigationElementDTO>,
                                  private val onClick: (SBSNavigationElementDTO) -> Unit)
    : RecyclerView.Adapter<SubMenuListAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val rowDetail = holder.rowDetail
        val context = holder.rowView.context

        // Every row but the last shows a divider; with three elements, positions 0 and 1 show it
        // and position 2 hides it. Both branches set the state because a recycled holder keeps
        // whatever its previous row left.
        if (position != dtoList.size - 1) {
            rowDetail.setDividerVisibility(View.VISIBLE)
        } else {
            rowDetail.setDividerVisibility(View.GONE)
        }

        rowDetail.setTextViewAttributes(SBSRowDetail.Accessory.START_TOP_TEXT, SBSRowDetail.TextViewAttributes(
                LocalizationUtils.getLocalizedString(packageType, dtoList[position].title), null, null))
        rowDetail.setAccessoryText(SBSRowDetail.Accessory.START_TOP_TEXT)

        rowDetail.setOnClickListener {
            onClick(dtoList[position])
        }

        // The end image falls back to the chevron_right icon when the element has no icon, and is
        // tinted with the theme's disabled color.
        rowDetail.setAccessoryImageAttribute(SBSRowDetail.Accessory.END_IMAGE, SBSRowDetail.ImageViewAttribute(
                ThemeConfig.disabledColor,
                IconUtils.getIconDrawable(context, dtoList[position].icon ?: "chevron_right"), SBSRowDetail.SBSRowDetailImageSize.Small))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated without attaching, since RecyclerView attaches it itself; the
        // content description is set once per created holder, not on each bind.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.F, parent, false)).also {
            UniqueLocatorUtils.setContentDescriptionFromResource(it.rowDetail, R.string.h0)
        }
    }

    override fun getItemCount(): Int {
        return dtoList.size
    }

    class ViewHolder(parentView: View) : RecyclerView.ViewHolder(parentView) {
        val rowView = parentView
        val rowDetail: SBSRowDetail = parentView.findViewById(R.id.c0)
    }

}
