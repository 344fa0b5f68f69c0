/*
 * Binds a list of RowLargeListItemData to SBSRowLarge views in a RecyclerView, styling the text
 * from the optional RowLargeProps. Each row view is built in code, not inflated from a layout.
 * Every bind sets the title, description, bottom and metadata text, end image, click handler, info
 * panel and action button, so each of these is rewritten when a view is recycled for another item.
 * setData swaps the whole list and redraws every row.
 */
package com.lornedor.foundation.lowcode.view.rowlarge

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.model.TextViewAttributes
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.components.molecules.SBSRowLarge
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.RowLargeProps
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

/**
 * itemClickListener receives the tapped row's RowLargeListItemData and infoPanelButtonAction
 * receives the info panel's buttonAction string; when either is null, that tap does nothing.
 */
class RowLargeSectionListAdapter(
    private val context: Context,
    private val itemClickListener: ((rowLargeListItemData: Any?) -> Unit)?,
    private val infoPanelButtonAction: ((action: String) -> Unit)?,
    private var itemsList: List<RowLargeListItemData> = ArrayList(),
    private val props: RowLargeProps?
) : RecyclerView.Adapter<RowLargeSectionListAdapter.RowLargeSectionListViewHolder>() {

    class RowLargeSectionListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowLargeSectionListViewHolder {
        /**
         * The local parent shadows the RecyclerView parent, so the row is created without it and
         * given match-parent width and wrap-content height here.
         */
        val parent = SBSRowLarge(context, null)
        parent.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return RowLargeSectionListViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RowLargeSectionListViewHolder, position: Int) {
        (holder.itemView as? SBSRowLarge)?.apply {
            // Rows are inset unless props sets inset to false; a null props also gives an inset
            // row.
            setInsetStyle(props?.inset ?: true)
            // Each TextViewAttributes passes the item's text twice, as the text and as the last
            // argument. When props or that text accessory is absent, a null color key goes to
            // SBSColorMapper.getColor and typography is null.
            setTitleTextStyle(
                TextViewAttributes(
                    itemsList[position].title,
                    SBSColorMapper.getColor(props?.textAccessories?.titleText?.color),
                    props?.textAccessories?.titleText?.typography,
                    null,
                    itemsList[position].title
                )
            )
            // Only the description takes a max line count from props; the other three text styles
            // pass null for it.
            setDescriptionTextStyle(
                TextViewAttributes(

                    itemsList[position].subtitle,
                    SBSColorMapper.getColor(props?.textAccessories?.subtitleText?.color),
                    props?.textAccessories?.subtitleText?.typography,
                    props?.textAccessories?.subtitleText?.maxLines,
                    itemsList[position].subtitle,
                )
            )
            setBottomTextStyle(
                TextViewAttributes(
                    itemsList[position].bottomRightText,
                    SBSColorMapper.getColor(props?.textAccessories?.bottomText?.color),
                    props?.textAccessories?.bottomText?.typography,
                    null,
                    itemsList[position].bottomRightText
                )
            )
            setMetaDataTextStyle(
                TextViewAttributes(
                    itemsList[position].metaData,
                    SBSColorMapper.getColor(props?.textAccessories?.metaText?.color),
                    props?.textAccessories?.metaText?.typography,
                    null,
                    itemsList[position].metaData
                )
            )
            setEndImage(
                itemsList[position].iconDrawable,
                accessibilityIdentifier = context.getString(R.string.c0),
            )

            // The lambda reads itemsList[position] at tap time, not at bind time.
            setOnClickListener {
                itemClickListener?.invoke(itemsList[position])
            }

            val infoPanelAttributes = itemsList[position].infoPanel
            // The panel is shown only for non-empty info text; for example, a null panel or text
            // "" gives false, and the panel gets empty text and the INFORMATION type.
            setInfoPanel(
                infoPanelAttributes?.text?.isNotEmpty() == true,
                infoPanelAttributes?.text ?: "",
                infoPanelAttributes?.type ?: SBSInformationPanel.PanelType.INFORMATION,
                buttonText = infoPanelAttributes?.buttonText ?: "",
                onButtonClickListener = {
                    infoPanelAttributes?.buttonAction?.apply {
                        // Forwards the panel's action string; nothing is sent when buttonAction is
                        // null.
                        infoPanelButtonAction?.invoke(this)
                    }
                }
            )

            // Size and style fall back to DEFAULT and PRIMARY when props lacks the key or fromKey
            // returns null, and the button text doubles as the accessibility identifier.
            itemsList[position].buttonAttributes?.apply {
                setActionButton(
                    showActionButton = true,
                    buttonText = buttonText,
                    onClickListener = { buttonCallback(itemsList[position]) },
                    size = SBSButton.ButtonSize.fromKey(props?.buttonText?.size) ?: SBSButton.ButtonSize.DEFAULT,
                    buttonStyle = SBSButton.ButtonStyle.fromKey(props?.buttonText?.variant) ?: SBSButton.ButtonStyle.PRIMARY,
                    accessibilityIdentifier = buttonText,
                    isMatchParent = props?.buttonText?.isWide ?: false
                )
            }
            // An item without buttonAttributes hides the button explicitly, since the recycled
            // view may have shown one for an earlier item.
            if (itemsList[position].buttonAttributes == null) {
                setActionButton(
                    showActionButton = false,
                    buttonText = "",
                    onClickListener = {},
                    size = SBSButton.ButtonSize.DEFAULT,
                    buttonStyle = SBSButton.ButtonStyle.PRIMARY,
                    accessibilityIdentifier = "",
                    isMatchParent = false
                )
            }
            // Every row gets the same content description from a string resource, not one per
            // item.
            UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.d0)
        }
    }

    override fun getItemCount(): Int = itemsList.size

    /**
     * Stores the given list itself, and notifyDataSetChanged rebinds every row rather than
     * animating single changes.
     */
    fun setData(data: List<RowLargeListItemData>) {
        itemsList = data
        notifyDataSetChanged()
    }
}
