/*
 * Wraps a low-code design element as a card list. Props are read from the element's JSON.
 * buildView hands CardListView the DTO and props, plus the observable items, default selection and
 * selection callback taken from a CardsListScreenDataProvider.
 */
package com.lornedor.banking.application.banking.cards.view.viewfactorymodel

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.banking.application.banking.cards.view.viewfactorymodel.views.CardListView
import com.lornedor.banking.application.banking.cards.viewmodel.CardsListScreenDataProvider
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.lowcode.CardListProps
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class CardsListModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    private val props: CardListProps? = Gson().fromJson(dto.props, CardListProps::class.java)
    private lateinit var listener: (CardEntity) -> Unit

    /**
     * listener is assigned only for a CardsListScreenDataProvider, and buildView reads it, so this
     * model expects that provider. For any other provider, items and initialData would also be
     * null.
     */
    init {
        (data as? CardsListScreenDataProvider)?.let {
            listener = it.cardSelectionCallback
        }
    }

    fun buildView(): View {
        return CardListView(
            context = context,
            items = (data as? CardsListScreenDataProvider)?.cardsListObserver,
            dto = dto,
            listener = listener,
            props = props!!,
            initialData = (data as? CardsListScreenDataProvider)?.defaultSelection
        )
    }

}
