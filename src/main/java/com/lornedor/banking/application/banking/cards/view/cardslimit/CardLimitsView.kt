/*
 * Builds a vertical panel listing card limits from low-code props and a field mapping.
 * createLimitsLayout walks the limits in order and sets each one as the card limit provider's
 * current limit, so the mapping fields resolved right after it refer to that limit. For each limit
 * it adds a row panel, an optional details line and spacers, with one title above the first row.
 * Rows for editable limits get an end icon and pass their Limit to the caller's callback when
 * clicked.
 */
package com.lornedor.banking.application.banking.cards.view.cardslimit

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import com.lornedor.banking.core.banking.cards.controller.CardLimitDataProvider
import com.lornedor.banking.core.banking.cards.entities.lowcode.CardsLimitProps
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailItemTemplate
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory.SBSSpaceSize
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace

/**
 * Although this is a LinearLayout, createLimitsLayout builds and returns a separate LinearLayout
 * and never adds it to this view.
 */
class CardLimitsView (context: Context) :
    LinearLayout(context) {
    /**
     * Builds one row detail with a start text and an end text; colour and typography are applied
     * only when the template defines the matching title style, while setAccessoryText is called
     * for both positions either way.
     */
    private fun createLimitRow(
        itemTemplate: RowDetailItemTemplate,
        startText: String,
        endText: String,
        item: Limit,
        action: (Limit) -> Unit
    ): View {
        val context = context
        return SBSRowDetail(context, null).apply {
            itemTemplate.startTitle?.let {
                setTextViewAttributes(
                    SBSRowDetail.Accessory.START_TOP_TEXT,
                    SBSRowDetail.TextViewAttributes(startText,SBSColorMapper.getColor(it.color),it.typography))
            }

            setAccessoryText(SBSRowDetail.Accessory.START_TOP_TEXT)
            itemTemplate.endTitle?.let {
                setTextViewAttributes(
                    SBSRowDetail.Accessory.END_TOP_TEXT,
                    SBSRowDetail.TextViewAttributes( endText,SBSColorMapper.getColor(it.color),it.typography))
            }
            setAccessoryText(SBSRowDetail.Accessory.END_TOP_TEXT)

            if(item.editable){
                // The icon name comes from the template's end image, with a chevron as the
                // default; when no drawable is found, no icon is shown but the row still reacts to
                // clicks.
                val drawable = IconUtils.getIconDrawable(context,chevronIconName(itemTemplate))

                if (drawable != null) {
                    ThemeConfig.disabledColor?.let { drawable.setTint(it) }
                    setAccessoryImageAttribute(
                        SBSRowDetail.Accessory.END_IMAGE,
                        SBSRowDetail.ImageViewAttribute(
                            tintColor = ThemeConfig.backgroundColor,
                            imageDrawable = drawable,
                            imageSize = SBSRowDetail.SBSRowDetailImageSize.Tiny
                        ))
                }

                // Only editable limits get a click listener, and it hands the callback the Limit
                // this row was built for.
                setOnClickListener { invokeLimitAction(action, item, it) }
            }

            // Inset styling needs inset to be exactly true, so a null value counts as false.
            if (itemTemplate.inset == true) {
                applyDefaultStyle()
                applyVerticalPadding()
            }
        }
    }

    /**
     * Passes the clicked row's limit to the caller's callback.
     */
    private fun invokeLimitAction(action: (Limit) -> Unit, limit: Limit, view: View) {
        action(limit)
    }

    /**
     * A null or empty end image yields "chevron_right", so a template with endImage "" still shows
     * the chevron.
     */
    private fun chevronIconName(itemTemplate: RowDetailItemTemplate): String {
        if(itemTemplate.endImage.isNullOrEmpty()) {
            return "chevron_right"
        }

        return itemTemplate.endImage ?: ""
    }

    private fun createTitleView(title: String, itemTemplate: TemplateRow): View {
        val context = context
        return SBSTextView(context, null).apply {
            text = title
            visibility = View.VISIBLE
            setTextColor(SBSColorMapper.getColor(itemTemplate.color))
            setStyle(itemTemplate.typography)
            // Falls back to left alignment when the template's alignment label matches no known
            // value.
            setTextAlignment(
                SBSTextView.SBSTextViewAlignment.fromLabel(
                    itemTemplate.textAlignment
                ) ?: SBSTextView.SBSTextViewAlignment.LEFT)
        }
    }

    fun createLimitsLayout(
        props: CardsLimitProps,
        limit: List<Limit>,
        mappings: List<SBSMapping>?,
        provider: CardLimitDataProvider,
        action: (Limit) -> Unit
    ): View {
        val context = context
        val panelContent = LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }

        // Field values resolve through the card limit provider, which is why its current limit has
        // to be set before each resolveValue call.
        val foundationProvider = DataProvider(LowCodeController.PACKAGE.BANKING, provider)

        // Only the first mapping is used, and its fields by position: 0 title, 1 row start text, 2
        // row end text, 3 details line; with null or empty mappings the returned panel stays
        // empty.
        mappings?.firstOrNull()?.apply {
            // The lambda's limit shadows the list parameter; each pass first stores the current
            // item in the provider so fields resolve for it.
            limit.forEachIndexed { index, limit ->
                provider.limit = limit
                // The title block is added once, before the first row, so three limits give one
                // title followed by three rows.
                if (index == 0) {
                    panelContent.addView(createSpace(panelContent.context, SBSSpaceSize.BIG))
                    panelContent.addView(
                        createTitleView(
                            foundationProvider.resolveValue(this.fields?.getOrNull(0)),
                            props.limitTitle
                        ),
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    )
                    panelContent.addView(createSpace(panelContent.context, SBSSpaceSize.TINY))
                }

                // Each row is wrapped in a panel and spans the full width.
                panelContent.addView(
                    createPanel(
                        panelContent.context,
                        createLimitRow(props.itemTemplate,
                            foundationProvider.resolveValue(this.fields?.getOrNull(1)),
                            foundationProvider.resolveValue(this.fields?.getOrNull(2)),
                            limit, action
                        )),
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                // A small space separates each row from its details line or from the closing
                // space.
                panelContent.addView(createSpace(panelContent.context, SBSSpaceSize.SMALL))

                // The details line needs both a non-null utilized amount and non-empty text from
                // field 3; field 3 is resolved once for this check and again for the text.
                limit.utilizedAmount?.let {
                    if(foundationProvider.resolveValue(this.fields?.getOrNull(3)).isNotEmpty()){
                        panelContent.addView(
                            createTitleView(
                                foundationProvider.resolveValue(this.fields?.getOrNull(3)),
                                props.limitDetails), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        panelContent.addView(createSpace(panelContent.context, SBSSpaceSize.TINY))
                    }
                }

                // A medium space follows every limit, including the last one.
                panelContent.addView(createSpace(panelContent.context, SBSSpaceSize.MEDIUM))
            }
        }

        // An empty limit list returns an empty panel with no title.
        return panelContent
    }
}
