/*
 * Turns a low-code design element into a card image block: a small spacer, the card image when it
 * can be built, then a medium spacer. Its display settings come from the element's JSON props. The
 * card, image source and chip click callback are taken from the screen data provider only when
 * that provider is a CardDetailsDataProvider. Otherwise those stay null and the block holds just
 * the two spacers.
 */
package com.lornedor.banking.application.banking.cards.view.viewfactorymodel

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.banking.application.banking.cards.view.carddetails.widgets.SBSCardImage
import com.lornedor.banking.core.banking.cards.controller.CardDetailsDataProvider
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.lowcode.CardImageProps
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace

class CardImageModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Parsed once at construction, so malformed props JSON makes Gson throw when the model is
     * created, not when buildView runs.
     */
    private val props: CardImageProps = Gson().fromJson(dto.props, CardImageProps::class.java)
    private var cardEntity: CardEntity? = null
    private var objectProvider: ObjectDataProvider? = null
    private var callback: ((CardEntity) -> Unit)? = null

    init {
        (data as? CardDetailsDataProvider)?.let { provider ->
            cardEntity = provider.cardEntity
            objectProvider = provider.imageProvider
            callback = provider.onChipsClicked
        }
    }

    private fun addImage(linearLayout: LinearLayout) {
        createImage()?.let {
            linearLayout.addView(
                it,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Yields null, so addImage adds nothing, when the element has no mappings, when no card or
     * image provider was supplied, or when props have no itemTemplate. The return inside apply
     * leaves createImage itself and drops the partly configured image. The callback may still be
     * null when it is passed to bind.
     */
    private fun createImage(): View? {
        val mappings = dto.mappings ?: return null
        val cardEntity = cardEntity ?: return null
        val objectProvider = objectProvider ?: return null

        return SBSCardImage(context, null).apply {
            itemTemplate = props.itemTemplate ?: return null
            this.mappings = mappings
            bind(cardEntity, objectProvider, callback)
        }
    }

    fun buildView(): View =
        LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            addView(createSpace(context = context, spaceSize = SBSFoundationViewModelFactory.SBSSpaceSize.SMALL))
            addImage(linearLayout = this)
            addView(createSpace(context = context, spaceSize = SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM))
        }

}
