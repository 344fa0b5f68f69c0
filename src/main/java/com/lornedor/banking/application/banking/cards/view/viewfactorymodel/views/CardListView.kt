/*
 * Renders a vertical list of card panels grouped by account, or an information panel when no
 * account has any cards. The constructor renders the initial data at once, then observes the
 * optional LiveData and re-renders on each emission. Each render clears the layout and rebuilds
 * it. For every account with cards it adds spacing, a header from the account's product name, and
 * an SBSCardListView bound to those cards and the pair's category.
 */
package com.lornedor.banking.application.banking.cards.view.viewfactorymodel.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.cards.view.SBSCardListView
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.cards.entities.CardCategory
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.lowcode.CardListProps
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace

class CardListView(
    context: Context,
    private val items : LiveData<Pair<CardCategory, Map<Account, List<CardEntity>>?>>?,
    val dto: SBSDesignElementDTO,
    val listener: (CardEntity) -> Unit,
    val props : CardListProps,
    initialData: Pair<CardCategory, Map<Account, List<CardEntity>>?>?
) : LinearLayout(context) {

	init {
		this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		orientation = VERTICAL
        // Rendering before observing fills the layout even when no LiveData is given. If the
        // LiveData already holds a value, observing delivers it too, so the layout can be built
        // twice in a row.
        render(initialData)
        addDataObserver()
	}

	private fun createHeader(header : String?): SBSTextView {
		return SBSTextView(context, null).apply {
            // A null header leaves an unstyled text view with no text. It is still added to the
            // layout.
            header?.let {
                text =it
	            UniqueLocatorUtils.setContentDescriptionFromText(this, it)
                setStyle(SBSTextView.SBSTextViewStyle.CALLOUT_REGULAR.label)
            }
        }
	}

    fun addDataObserver()
    {
        // The cast requires the hosting Context to be a LifecycleOwner, otherwise it throws
        // ClassCastException. The observer stops when that owner is destroyed.
        items?.observe(context as LifecycleOwner) {
            render(it)
        }
    }


	/**
	 * Only appends views and never clears. render calls it after removeAllViews, so the panel
	 * replaces the old content.
	 */
	fun showEmptyState()
	{
        addView(createSpace(context))
        SBSInformationPanel(context).also {
            it.setContent(
                BankingLowcodeHelper.localizeText(props.emptyText),
                SBSTextView.SBSTextViewStyle.SUBHEAD_REGULAR.label,
                IconUtils.getIconDrawable(it.context, "information"),
                ThemeConfig.iconColor
            )
            addView(it)
        }
	}

    fun render(items : Pair<CardCategory, Map<Account, List<CardEntity>>?>?): View {

        var empty = true

        // Without this, each emission would stack a new list under the old one.
        this.removeAllViews()

	    items?.second?.let {

            // For example, {A -> [c1], B -> []} yields one header-and-panel block for A only. Map
            // iteration order sets the order of the blocks.
            it.forEach { (account, cards) ->

                if (!cards.isNullOrEmpty()) {

                    empty = false

                    addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.BIG))
                    addView(createHeader(account.customerProductName))
                    addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM))

                    val view = SBSCardListView(context)
                    view.bindCards(dto, cards, items.first, listener)
                    addView(createPanel(context, view))
                    addView(createSpace(context))
	                // Set on the whole layout, not on the panel, so each account writes the same
	                // description again.
	                UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.card_list_locator)
                }
			}
		}

        // True when the pair is null, its map is null, or every account's list is null or empty.
        if (empty) showEmptyState()

		return this
	}
}
