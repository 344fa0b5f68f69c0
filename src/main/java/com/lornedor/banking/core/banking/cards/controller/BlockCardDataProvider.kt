/*
 * Builds the block-card option screen from a card's data. Block reasons come from the card's
 * single BLOCK flow and become selectable options, and a selected option is passed to the given
 * callback. The title follows the supplied error LiveData, and the subtitle is a text key built
 * from the card type.
 */
package com.lornedor.banking.core.banking.cards.controller

import androidx.lifecycle.LiveData
import com.lornedor.banking.core.banking.cards.entities.BlockReason
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.Flow
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class BlockCardDataProvider(private val data: CardEntity,
                                    private val onOptionSelected: (Any?) -> Unit,
                                    private val errorObserver: LiveData<*>,
                                    override val action: (Any?) -> Unit,
                                    override val objectDataProvider: ObjectDataProvider? = null,): OptionListDataProvider, ActionScreenDataProvider, LabelScreenDataProvider {
    override fun getSelectionAction(): (Any?) -> Unit = onOptionSelected

    override fun getTitleLiveData(): LiveData<*> = errorObserver
    override fun getStateLiveData(): LiveData<*>? = null

    override fun getOptions(): List<OptionListModel.OptionListData> {
            val items = ArrayList<OptionListModel.OptionListData>()

            // singleOrNull yields null when there are zero or several BLOCK flows, so no options
            // are shown then. Reason values that BlockReason.fromValue does not map, or that have
            // an empty titleKey, are dropped.
            data.flows?.singleOrNull { it.flow == Flow.BLOCK }?.reason?.forEach {
                BlockReason.fromValue(it)?.let { reason ->
                    if (reason.titleKey.isNotEmpty()) {
                        items.add(CardBlockReason(reason))
                    }
                }
            }
            // The reasons are only offered when there is more than one to choose from
            return if (items.size > 1) items else emptyList()
    }

    override val labelText: String?
        get() = super<LabelScreenDataProvider>.labelText

    override val labelSubtitle: String?
        get() = "cards_block_description_${data.cardType?.name?.lowercase()}"


    /**
     * Each option's title is the reason's titleKey and its tag is the BlockReason itself, so the
     * selection callback can get the reason back. Options never start out checked.
     */
    class CardBlockReason(private val reasonData: BlockReason) : OptionListModel.OptionListData {
        /**
         * Keeps the raw reason value of the wrapped BlockReason.
         */
        val code: String = reasonData.reason

        override fun getDetail(): String? = null
        override fun getFooter(): String? = null
        override fun getTitle(): String? = reasonData.titleKey
        override fun getTag(): Any? = reasonData

        override fun isChecked(): Boolean = false

    }
}
