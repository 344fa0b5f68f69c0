/*
 * Shows a list of cards as SBSRowDetail rows, with texts, colours and icons driven by a low-code
 * design element. When the adapter is built, it parses the element's props JSON into CardListProps
 * and picks the mapping for the card category. All rows share both. For each position,
 * onBindViewHolder calls bindRow. bindRow wraps the card in a CardListDataProvider, resolves the
 * mapped fields into title, bottom text and state info, then sets the card image and end chevron.
 * It also shows dividers between rows and passes taps to the listener.
 */
package com.lornedor.banking.application.banking.cards.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView.ScaleType
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.core.banking.cards.entities.CardCategory
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.CardState
import com.lornedor.banking.core.banking.cards.entities.lowcode.CardListProps
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.molecules.SBSRowDetail.Accessory
import com.lornedor.components.molecules.SBSRowDetail.Accessory.END_IMAGE
import com.lornedor.components.molecules.SBSRowDetail.Accessory.START_BOTTOM_TEXT
import com.lornedor.components.molecules.SBSRowDetail.Accessory.START_IMAGE
import com.lornedor.components.molecules.SBSRowDetail.Accessory.START_INFO
import com.lornedor.components.molecules.SBSRowDetail.Accessory.START_TOP_TEXT
import com.lornedor.components.molecules.SBSRowDetail.SBSRowDetailImageSize
import com.lornedor.components.molecules.SBSRowDetail.SBSRowDetailImageSize.CUSTOM
import com.lornedor.components.molecules.SBSRowDetail.TextViewAttributes
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

internal class SBSCardListAdapter(
    private val context: Context,
    cardListDto: SBSDesignElementDTO,
    private val cards: List<CardEntity>,
    private val cardCategory: CardCategory,
    private val listener: (CardEntity) -> Unit,
) : Adapter<SBSCardListAdapter.CardViewHolder>() {

    /**
     * This value is used as the card image's corner radius in setStartImage, not as a text size.
     */
    private val textSize = 14F
    /**
     * Parsed once at construction, so every row uses the same item template.
     */
    private val props: CardListProps =
        Gson().fromJson(cardListDto.props, CardListProps::class.java)
    /**
     * This can be null when no mapping matches the category. Every field lookup below then
     * resolves a null field.
     */
    private val mapping: SBSMapping? = findMapping(cardListDto.mappings)

    private fun createTextAttributes(
        text: String?,
        color: Int?,
        typography: String?
    ): TextViewAttributes = TextViewAttributes(
        text,
        color,
        typography
    )

    private fun bindTexts(
        dataProvider: DataProvider,
        sbsRowDetail: SBSRowDetail,
        mapping: SBSMapping?,
        card: CardEntity
    ) {
        // Pending and ordered cards use the on-primary colour, and every other state uses the
        // success colour. The colour only reaches the screen for non-ACTIVE cards, since active
        // cards hide the info line.
        val infoRowColor: Int? = when (card.cardState) {
            CardState.PENDING,
            CardState.ORDERED -> ThemeConfig.onPrimaryColor

            CardState.ACTIVE -> ThemeConfig.successColor

            else -> ThemeConfig.successColor
        }

        // start text
        val startTopText = dataProvider.resolveValue(mapping?.fields?.get(0))
        // The title comes from the first mapped field, coloured and styled from the template's
        // startTitle.
        val colorStartTopText = SBSColorMapper.getColor(props.itemTemplate.startTitle?.color)
        bindAccessory(
            START_TOP_TEXT,
            text = startTopText,
            textColor = colorStartTopText,
            typography = props.itemTemplate.startTitle?.typography,
            sbsRowDetail
        )

        // Bottom text
        val startBottomText = when (val holderNameField = mapping?.fields?.firstOrNull { it.value == "card_dashboard.products.holderName" }) {
            // Without a holderName field, the bottom text is just the second mapped field.
            null -> dataProvider.resolveValue(mapping?.fields?.getOrNull(1))
            else -> {
                // With a holderName field, the second field and the holder name go on separate
                // lines. For example, fields [name, masked_pan, state, holderName] give the masked
                // number, a newline, then the holder name.
                val first = dataProvider.resolveValue(mapping?.fields?.getOrNull(1))
                val second = dataProvider.resolveValue(holderNameField)
                "$first\n$second"
            }
        }

        val colorStartBottomText = SBSColorMapper.getColor(props.itemTemplate.startDescription?.color)
        bindAccessory(
            START_BOTTOM_TEXT,
            text = startBottomText,
            textColor = colorStartBottomText,
            typography = props.itemTemplate.startDescription?.typography,
            sbsRowDetail
        )

        // Only non-active cards show the info line, taken from the third mapped field in
        // infoRowColor with the startSubDescription typography.
        if (card.cardState != CardState.ACTIVE) {
            // start info
            val startInfoText = dataProvider.resolveValue(mapping?.fields?.getOrNull(2))
            bindAccessory(
                START_INFO,
                text = startInfoText,
                textColor = infoRowColor,
                typography = props.itemTemplate.startSubDescription?.typography,
                sbsRowDetail
            )
        } else {
            sbsRowDetail.setAccessoryVisibility(START_INFO)
        }
    }

    /**
     * An empty or missing endImage in the template falls back to chevron_right.
     */
    private fun chevronIconName(props: CardListProps): String {
        return props.itemTemplate.endImage?.takeIf { it.isNotEmpty() }
            ?: "chevron_right"
    }

    private fun bindIcons(props: CardListProps, card: CardEntity, sbsRowDetail: SBSRowDetail) {
        // Start Icon
        val imageUrl = card.imageUrl
        // The row remembers the URL it was last bound to, so a late load for an earlier card is dropped.
        sbsRowDetail.tag = imageUrl
        // A null URL still sets the tag to null. Any earlier load still in flight for this row
        // then no longer matches and is discarded.
        if (imageUrl != null) {
            LowCodeController.setImageDrawableFromCDN(
                sbsRowDetail.context,
                imageUrl,
                R.drawable.banking_card_placeholder,
                card.cardType?.thumbnail
            ) { drawable, _ -> if (sbsRowDetail.tag == imageUrl) setStartImage(sbsRowDetail, drawable) }
        } else {
            // Without a URL, the image comes from local resources: the card type's active drawable
            // for ACTIVE cards, its inactive one otherwise. With no card type, the start image is
            // set to null.
            if (card.cardState == CardState.ACTIVE) {
                val drawable : Drawable? = card.cardType?.let { cardType ->
                    ContextCompat.getDrawable(sbsRowDetail.context, cardType.activeState)
                }
                setStartImage(sbsRowDetail, drawable)
            } else {
                val drawable = card.cardType?.let {
                    ContextCompat.getDrawable(sbsRowDetail.context, it.inactiveState)
                }
                setStartImage(sbsRowDetail, drawable)
            }
        }

        // End icon
        IconUtils.getIconDrawable(sbsRowDetail.context, chevronIconName(props))?.let { iconDrawable ->
            ThemeConfig.disabledColor?.also(iconDrawable::setTint)
                // The chevron drawable is tinted with the disabled colour, and the image attribute
                // separately carries the background colour as tint. If the icon name does not
                // resolve, no end image is set.
                sbsRowDetail.setAccessoryImageAttribute(
                    accessory = END_IMAGE,
                    imageAttr = SBSRowDetail.ImageViewAttribute(
                        tintColor = ThemeConfig.backgroundColor,
                        imageDrawable = iconDrawable,
                        imageSize = SBSRowDetailImageSize.Tiny
                    ),
                )
        }
    }

    /**
     * A new data provider is built on every bind, so resolved values always match the card at this
     * position even when the row view is reused.
     */
    private fun bindRow(
        sbsRowDetail: SBSRowDetail,
        card: CardEntity,
        listener: (CardEntity) -> Unit,
        isLastElement: Boolean
    ) {
        val dataProvider = CardListDataProvider(context, card)
        val dataAccessor = DataProvider(LowCodeController.PACKAGE.BANKING, dataProvider)

        UniqueLocatorUtils.setContentDescriptionFromResource(sbsRowDetail, R.string.banking_card_row_locator)
        bindTexts(dataAccessor, sbsRowDetail, mapping, card)
        bindIcons(props, card, sbsRowDetail)
        // Both branches set visibility explicitly because a recycled row keeps whatever an earlier
        // bind set.
        if (!isLastElement) {
            sbsRowDetail.setDividerVisibility(View.VISIBLE)
        } else {
            sbsRowDetail.setDividerVisibility(View.GONE)
        }
        // Props are shared by all rows, so either every row gets this padding or none does.
        if (props.itemTemplate.startTitle?.tappable == true) {
            sbsRowDetail.applyHorizontalPadding()
            sbsRowDetail.applyVerticalPadding()
        }
        // The click listener is replaced on each bind so that a reused row reports its current
        // card.
        sbsRowDetail.setOnClickListener { onRowClicked(listener, card, it) }
    }

    /**
     * Only the card is passed to the listener.
     */
    private fun onRowClicked(listener: (CardEntity) -> Unit, card: CardEntity, v: View) {
        listener.invoke(card)
    }

    /**
     * Text attributes are set before the text is applied. The same text, null included, also
     * becomes the accessory's identifier.
     */
    private fun bindAccessory(
        accessory: Accessory,
        text: String?,
        @ColorInt textColor: Int?,
        typography: String?,
        sbsRowDetail: SBSRowDetail,
    ) {
        sbsRowDetail.setTextViewAttributes(
            accessory = accessory,
            textViewAttributes = createTextAttributes(text, textColor, typography)
        )
        sbsRowDetail.setAccessoryText(accessory = accessory)
        sbsRowDetail.setAccessoryTextIdentifier(accessory = accessory, identifier = text)
    }

    /**
     * Auto-mirroring is turned off so card artwork is not flipped in right-to-left layouts. The
     * image is stretched with FIT_XY to the fixed card dimensions and rounded by textSize.
     */
    private fun setStartImage(sbsRowDetail: SBSRowDetail, drawable: Drawable?) {
        drawable?.let { it.isAutoMirrored = false }
        val cardDimensionWidth = sbsRowDetail.resources.getDimension(R.dimen.banking_card_image_width)
        val cardDimensionHeight = sbsRowDetail.resources.getDimension(R.dimen.banking_card_image_height)
        sbsRowDetail.setAccessoryImageAttribute(
            accessory = START_IMAGE,
            imageAttr = SBSRowDetail.ImageViewAttribute(
                imageDrawable = drawable,
                imageSize = CUSTOM,
                cornerRadius = textSize,
                width = cardDimensionWidth,
                height = cardDimensionHeight,
                scaleType = ScaleType.FIT_XY
            )
        )
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = cards[position]
        // Only the row at lastIndex hides its divider. In a one-card list, position 0 is both
        // first and last, so no divider appears.
        bindRow(holder.rowDetail, card, listener, position == cards.lastIndex)
    }

    override fun getItemCount(): Int = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.banking_card_list_item, parent, false)
        // The cast requires the layout's root view to be an SBSRowDetail; any other root throws
        // here.
        return CardViewHolder(v as SBSRowDetail)
    }

    private fun findMapping(mappings: List<SBSMapping>?): SBSMapping? {
        // The type is matched as a substring. With several matches, the first in list order wins,
        // and a null type never matches.
        return mappings?.firstOrNull { it.type?.contains(this.cardCategory.mapping) == true }
    }

    inner class CardViewHolder(val rowDetail: SBSRowDetail) :
        RecyclerView.ViewHolder(rowDetail)
}
