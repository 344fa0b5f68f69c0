/*
 * Binds each row of a menu list to an SBSRowDetail from one navigation element in dtoList, styled
 * by the optional item template. It reuses the superclass's holders and hands it the same list and
 * click callback, but does its own binding. Each row gets a localized title, an optional subtitle,
 * alignments, a trailing icon for rows that are not navigation links, and a start icon or a
 * remotely loaded start image. Clicks go through onItemClick, which looks up the element by the
 * bound position and passes it to onClick.
 */
package com.lornedor.foundation.lowcode.view.menu

import android.view.View
import android.widget.ImageView

import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuItemTemplate
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

class MenuListItemAdapter(
    private val packageName: LowCodeController.PACKAGE,
    private val template: SBSMenuItemTemplate?,
    private val dtoList: List<SBSNavigationElementDTO>,
    private val onClick: (SBSNavigationElementDTO) -> Unit,
) : SubMenuListAdapter(packageName, dtoList, onClick) {

    /**
     * Indexes dtoList, the same list handed to the superclass. Position must stay inside its
     * bounds.
     */
    private fun onItemClick(position: Int) {
        val navItem = dtoList[position]
        onClick.invoke(navItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listView = holder.rowView
        val rowDetail = holder.rowDetail
        val context = listView.context
        // The last row gets no divider. Every other row shows it.
        rowDetail.setDividerVisibility(if (position != dtoList.size - 1) View.VISIBLE else View.GONE)

        // The localized title is used both as the displayed text and as the identifier of the
        // start-top text.
        val menuTitle = LocalizationUtils.getLocalizedString(packageName, dtoList[position].title)
        val accessory = SBSRowDetail.Accessory.START_TOP_TEXT
        rowDetail.setTextViewAttributes(
            accessory,
            SBSRowDetail.TextViewAttributes(
                menuTitle,
                color = SBSColorMapper.getColor(template?.startTitle?.color),
                typography = template?.startTitle?.typography
            )
        )
        rowDetail.setAccessoryText(accessory)
        rowDetail.setAccessoryTextIdentifier(accessory, menuTitle)

        // Runs only for elements with a non-null subTitle, which takes the template's
        // startDescription typography but not its color.
        dtoList[position].subTitle?.let {
            // navigation links use the theme's primary color when one is set, otherwise R.color.a
            val textColor = if(dtoList[position].navigationType == "navigation_link")
                ThemeConfig.primaryColor ?: R.color.a else R.color.a

            val subTitle = LocalizationUtils.getLocalizedString(packageName,it)
            val secondaryAccessory = SBSRowDetail.Accessory.START_BOTTOM_TEXT
            rowDetail.setTextViewAttributes(
                secondaryAccessory,
                SBSRowDetail.TextViewAttributes(
                    subTitle,
                    color = textColor,
                    typography = template?.startDescription?.typography
                )
            )
            rowDetail.setAccessoryText(secondaryAccessory)
            rowDetail.setAccessoryTextIdentifier(secondaryAccessory, subTitle)
        }

        // fromLabel yields null for a missing or unmatched label, so each alignment falls back to
        // LEFT. The third alignment is always LEFT.
        rowDetail.setStartTextAlignments(
            SBSTextView.SBSTextViewAlignment.fromLabel(template?.startTitle?.alignment) ?: SBSTextView.SBSTextViewAlignment.LEFT,
            SBSTextView.SBSTextViewAlignment.fromLabel(template?.startDescription?.alignment) ?: SBSTextView.SBSTextViewAlignment.LEFT,
            SBSTextView.SBSTextViewAlignment.LEFT
        )

        // Captures the position at bind time. The click resolves to the element at that index in
        // dtoList.
        rowDetail.setOnClickListener {
            onItemClick(position)
        }
        // The trailing icon comes only from the template, and only for rows whose navigationType
        // is not "navigation_link". It is tinted with the theme's disabled color.
        if (dtoList[position].navigationType != "navigation_link") {
            template?.rightIcon?.let { rightIcon ->
                val rightDrawable =
                    IconUtils.getIconDrawable(context, rightIcon)
                rowDetail.setAccessoryImageAttribute(
                    SBSRowDetail.Accessory.END_IMAGE,
                    SBSRowDetail.ImageViewAttribute(
                        imageDrawable = rightDrawable,
                        imageSize = SBSRowDetail.SBSRowDetailImageSize.Small,
                        tintColor = ThemeConfig.disabledColor
                    )
                )
            }
        }
        // A null or blank icon name adds no start icon. The name decides the tint through
        // mapIconColor.
        dtoList[position].icon?.takeIf { it.isNotBlank() }?.let { menuIcon ->
            val drawableTint = mapIconColor(menuIcon)
            val drawable = IconUtils.getIconDrawable(context, menuIcon)
            rowDetail.setAccessoryImageAttribute(
                SBSRowDetail.Accessory.START_IMAGE,
                SBSRowDetail.ImageViewAttribute(
                    imageDrawable = drawable,
                    imageSize = SBSRowDetail.SBSRowDetailImageSize.Small,
                    tintColor = drawableTint
                )
            )
        }

        // The image loads asynchronously into the same START_IMAGE slot as the icon above, so when
        // it arrives it replaces that icon. If the holder has been rebound to another position by
        // then, the result is dropped so it cannot land on the wrong row.
        dtoList[position].leftImageURL?.takeIf { it.isNotBlank() }?.let { imageUrl ->
            LowCodeController.loadImage(context, imageUrl) { drawable, _ ->
                if (holder.adapterPosition != position) return@loadImage
                rowDetail.setAccessoryImageAttribute(
                    SBSRowDetail.Accessory.START_IMAGE,
                    SBSRowDetail.ImageViewAttribute(
                        imageDrawable = drawable,
                        cornerRadius = 14.0f,
                        imageSize = SBSRowDetail.SBSRowDetailImageSize.Default,
                        scaleType = ImageView.ScaleType.FIT_XY,
                    )
                )
            }
        }
    }

    /**
     * Names containing "custom" get no tint: "custom_star" yields null, while "home" yields the
     * template's startImageColor mapped by SBSColorMapper.
     */
    private fun mapIconColor(menuIcon: String): Int? {
        return if (menuIcon.contains("custom")) null else {
            SBSColorMapper.getColor(template?.startImageColor)
        }
    }

    companion object
}
