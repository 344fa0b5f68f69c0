/*
 * Shows a card's picture, its masked number, a state overlay and a state chip for one CardEntity.
 * The init block inflates the layout into this FrameLayout, and the child views are looked up
 * lazily afterwards. mappings and itemTemplate are lateinit and must be set before bind, or
 * reading them throws. bind first applies the card state to the chip and overlay. It then resolves
 * the number and image URL through a DataProvider around the given model, and either loads the
 * image from the CDN or falls back to a local drawable for the card state.
 */
package com.lornedor.banking.application.banking.cards.view.carddetails.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.controller.CardImageData
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.CardState
import com.lornedor.banking.core.banking.cards.entities.lowcode.CardImageItemTemplate
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSChip
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

class SBSCardImage(context: Context, attributes: AttributeSet?) : FrameLayout(context, attributes) {
    /**
     * Lazy lookups succeed because init has already inflated the layout before any of these is
     * first read.
     */
    private val row1 by lazy { findViewById<SBSTextView>(R.id.P) }
    private val row2 by lazy { findViewById<SBSTextView>(R.id.Q) }
    private val image by lazy { findViewById<SBSImageView>(R.id.j) }
    private val overlay by lazy { findViewById<View>(R.id.q) }
    private val chips by lazy { findViewById<SBSChip>(R.id.c) }

    /**
     * Only the first entry is read, in buildCardImageData.
     */
    lateinit var mappings: List<SBSMapping>
    lateinit var itemTemplate: CardImageItemTemplate

    init {
        View.inflate(context, R.layout.banking_card_image, this)
    }

    private fun buildCardImageData(cardDataProvider: ObjectDataProvider): CardImageData {
        val dataProvider = DataProvider(
            packageType = LowCodeController.PACKAGE.BANKING,
            model = cardDataProvider)
        // Only the first mapping is read, with field 0 as the masked PAN and field 1 as the image
        // URL. An empty mappings list or missing fields pass null to resolveValue.
        return CardImageData(
            maskedPan = dataProvider.resolveValue(mappings.firstOrNull()?.fields?.getOrNull(0)),
            image = dataProvider.resolveValue(mappings.firstOrNull()?.fields?.getOrNull(1))
        )
    }

    private fun loadCardImage(url: String?, errorDrawable: Int) {
        // The placeholder is shown while loading. The callback's drawable is set on the image, and
        // its second argument is unused.
        LowCodeController.setImageDrawableFromCDN(
            context = context,
            url = url,
            placeholderResID = R.drawable.banking_card_placeholder,
            errorImageResID = errorDrawable
        ) { drawable, _ ->
            image.setImageDrawable(drawable)
        }
    }

    private fun bindCardState(data: CardEntity, onChipsClicked: ((CardEntity) -> Unit)?) {
        val cardState = data.cardState
        // The state supplies the visibility values for the chip and overlay directly. A null state
        // hides both.
        chips.visibility = cardState?.chipsVisibility ?: View.GONE
        overlay.visibility = cardState?.type ?: View.GONE
        // Text, click listener and icon are set only when the state has both a chip text key and
        // an icon.
        cardState?.chipsTextKey?.let { chipsTextKey ->
            cardState.icon?.let { icon ->
                with(chips) {
                    val chipsText = BankingLowcodeHelper.localizeText(chipsTextKey)
                    text = chipsText
                    UniqueLocatorUtils.setContentDescription(chips, chipsText)
                    setTypeface(null, Typeface.BOLD)
                    setOnClickListener { onChipClicked(onChipsClicked, data, it) }
                    IconUtils.getIconDrawable(context, icon)?.let { drawable ->
                        val chipTint = ThemeConfig.primaryColor ?: R.color.banking_chip_tint

                        setCloseIconWithTint(drawable, chipTint)
                    }
                }
            }
        }
    }

    private fun onChipClicked(onChipsClicked: ((CardEntity) -> Unit)?, data: CardEntity, it: View?) {
        // A null callback makes the chip click do nothing. The clicked view is not used.
        onChipsClicked?.invoke(data)
    }

    private fun setOfflineImage(data: CardEntity) {
        val cardState = data.cardState
        val cardType = data.cardType
        cardType?.let {
            // Any state other than ACTIVE, null included, uses the inactive drawable. A null card
            // type leaves the image unchanged.
            if (cardState == CardState.ACTIVE)
                image.setImageResource(cardType.activeState)
            else
                image.setImageResource(cardType.inactiveState)
        }
    }

    fun bind(
        data: CardEntity,
        cardImageDataProviders: ObjectDataProvider,
        onChipsClicked: ((CardEntity) -> Unit)?
    ) {
        bindCardState(data, onChipsClicked)
        val cardImageData = buildCardImageData(cardImageDataProviders)
        // A null or empty masked number leaves row1 untouched. A missing row1 template passes null
        // color and typography.
        if (!cardImageData.maskedPan.isNullOrEmpty()) {
            row1.text = cardImageData.maskedPan
            row1.visibility = View.VISIBLE
            row1.setTextColor(SBSColorMapper.getColor(itemTemplate.row1?.color))
            row1.setStyle(itemTemplate.row1?.typography)
        }
        if (!cardImageData.image.isNullOrEmpty()) {
            val cardType = data.cardType
            val cardState = data.cardState
            cardType?.let {
                // The offline drawable for the card state doubles as the CDN error image, so a
                // failed download shows the same picture as the offline case. With a null card
                // type, nothing is loaded.
                val drawable = if (cardState == CardState.ACTIVE) cardType.activeState else cardType.inactiveState
                loadCardImage(cardImageData.image, drawable)
            }
        } else { // offline case: display the image matching the card state
            setOfflineImage(data)
        }
    }
}
