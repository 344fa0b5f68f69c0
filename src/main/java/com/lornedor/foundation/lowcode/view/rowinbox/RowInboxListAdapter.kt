/*
 * Binds a mutable list of RowInboxItem entries to SBSRowInbox views, styling text and images from
 * one shared RowInboxProps item template. onCreateViewHolder builds each row view in code.
 * onBindViewHolder then applies the inset style, text attributes, head and tail images, click
 * handler, tag and content description. The adapter owns listData; addItems appends to it and
 * reports a range insertion. Per-item values and template values are merged, with different
 * priority rules for the head and tail images.
 */
package com.lornedor.foundation.lowcode.view.rowinbox

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.model.TextViewAttributes
import com.lornedor.components.molecules.SBSRowInbox
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.RowInboxProps
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.rowinbox.RowInboxListItem.RowInboxItem

class RowInboxListAdapter(
    private val context: Context,
    private val itemClickListener: ((RowInboxItem) -> Unit)?,
    private val listData: MutableList<RowInboxItem>,
    private val props: RowInboxProps
) : RecyclerView.Adapter<RowInboxListAdapter.RowInboxListViewHolder>() {

    /**
     * The old size is captured before appending so the insertion range starts there; for example,
     * 5 existing items plus 3 new ones notify positions 5 to 7.
     */
    fun addItems(itemList: List<RowInboxItem>) {
        val size = listData.size
        listData.addAll(itemList)
        notifyItemRangeInserted(size, itemList.size)
    }

    /**
     * Every step goes through a safe cast, so a holder whose view is not an SBSRowInbox is left
     * unbound.
     */
    override fun onBindViewHolder(holder: RowInboxListViewHolder, position: Int) {
        val currentRowInbox = holder.itemView as? SBSRowInbox
        // A missing inset flag in the template defaults to true here.
        currentRowInbox?.setInsetStyle(props.itemTemplate.inset ?: true)
        currentRowInbox?.let {
            bindTextStyles(it, listData[position])
            bindAccessories(it, listData[position])
        }

        // The click reports the item at the position captured when this row was bound.
        currentRowInbox?.setOnClickListener {
            itemClickListener?.invoke(listData[position])
        }
        // The item's identifier becomes the view tag, replacing the tag a recycled row carried
        // before.
        currentRowInbox?.tag = listData[position].identifier

        currentRowInbox?.let { UniqueLocatorUtils.setContentDescriptionFromResource(it, R.string.X) }
    }

    /**
     * Colour and typography come from the template, so all rows share styling while the text
     * varies per item; each text also serves as its own accessibility identifier, and only the
     * description gets a max line count.
     */
    private fun bindTextStyles(row: SBSRowInbox, rowInboxItem: RowInboxItem) {
        // Start title
        row.setStartTitleTextStyle(
            TextViewAttributes(
                text = rowInboxItem.startTitle,
                color = SBSColorMapper.getColor(props.itemTemplate.startTitle?.color),
                typography = props.itemTemplate.startTitle?.typography,
                accessibilityIdentifier = rowInboxItem.startTitle
            )
        )

        // End title
        row.setEndTitleTextStyle(
            TextViewAttributes(
                text = rowInboxItem.endTitle,
                color = SBSColorMapper.getColor(props.itemTemplate.endTitle?.color),
                typography = props.itemTemplate.endTitle?.typography,
                accessibilityIdentifier = rowInboxItem.endTitle
            )
        )

        // Description
        row.setDescriptionTextStyle(
            TextViewAttributes(
                text = rowInboxItem.description,
                color = SBSColorMapper.getColor(props.itemTemplate.description?.color),
                typography = props.itemTemplate.description?.typography,
                maxLines = props.itemTemplate.descriptionMaxLines,
                accessibilityIdentifier = rowInboxItem.description
            )
        )
    }

    /**
     * Resolves the tail and head images for one row from the item and the template, clearing the
     * head when nothing applies.
     */
    private fun bindAccessories(sbsRowInbox: SBSRowInbox, rowInboxItem: RowInboxItem) {
        // Tail
        val resolvedTailIcon =
            props.itemTemplate.endImage?.let { IconUtils.getIconDrawable(sbsRowInbox.context, it) }
                ?: rowInboxItem.endImage?.image
        // For the tail, a template icon name wins over the item's own image. The icon shows only
        // when endImageShown is exactly true, so null hides it, but the item's tint is passed
        // either way.
        sbsRowInbox.setEndImage(
            if (rowInboxItem.endImageShown == true) resolvedTailIcon else null,
            tintColor = rowInboxItem.endImage?.tintColor,
            accessibilityIdentifier = sbsRowInbox.context.getString(R.string.Y)
        )

        // Head
        if (rowInboxItem.startImageShown == true) {
            // The head reverses the tail's priority: the item image beats the template icon, and
            // an empty template string counts as absent. With neither, a circle colour is tried,
            // else the head is cleared.
            if (props.itemTemplate.startImage.isNullOrEmpty().not() || rowInboxItem.startImage != null) {
                val resolvedHeadIcon =
                    rowInboxItem.startImage?.image
                        ?: props.itemTemplate.startImage?.let {
                            IconUtils.getIconDrawable(sbsRowInbox.context, it)
                        }

                // Tint likewise prefers the item's colour and falls back to the template's mapped
                // start image colour.
                sbsRowInbox.setStartImage(
                    startImage = resolvedHeadIcon,
                    tintColor = rowInboxItem.startImage?.tintColor
                        ?: SBSColorMapper.getColor(props.itemTemplate.startImageColor),
                    accessibilityIdentifier = sbsRowInbox.context.getString(R.string.a0)
                )
            } else if (props.itemTemplate.circleImageColor.isNullOrEmpty().not() ||
                rowInboxItem.circleImageColor != null
            ) {
                val contentDescription = sbsRowInbox.context.getString(R.string.Z)
                // The item's circle colour is used as is. Otherwise a non-empty template string is
                // mapped, and failing that the theme's onSurface colour applies.
                val backgroundColor = rowInboxItem.circleImageColor ?: props.itemTemplate.circleImageColor
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { SBSColorMapper.getColor(it) }
                    ?: ThemeConfig.onSurfaceColor
                // The start icon is set only when some colour was resolved.
                backgroundColor?.let {
                    sbsRowInbox.setStartIcon(
                        tintColor = it,
                        accessibilityIdentifier = contentDescription
                    )
                }
            } else {
                // Clearing explicitly matters because rows are recycled; without it a reused row
                // would keep the previous item's head image.
                sbsRowInbox.setStartImage(startImage = null)
            }
        } else {
            sbsRowInbox.setStartImage(startImage = null)
        }
    }

    /**
     * Rows are built in code with null attributes, match the parent's width and wrap their height;
     * viewType is ignored because all rows share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowInboxListViewHolder {
        val rowInbox = SBSRowInbox(context, null).apply {
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return RowInboxListViewHolder(rowInbox)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * The holder adds nothing to the base class; binding reaches the row through itemView.
     */
    class RowInboxListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
