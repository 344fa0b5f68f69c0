/*
 * Builds a bottom sheet for a card from a low-code screen description. Construction first narrows
 * each content item's mappings to the card's type. createFragment then titles the sheet from the
 * header, turns the contents into views with the supplied factory, stacks them vertically with
 * spacing and shows the sheet under a fixed tag. Because the mapping rewrite runs in init, the
 * views are always created from the filtered mappings.
 */
package com.lornedor.banking.application.banking.cards.view.lockcard

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.utility.filterMappingsByCardType
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace

class CardFlyoutContentView(
    private val cardEntity: CardEntity,
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val screenView: SBSScreenViewDTO?,
    private val viewModelFactory: BankingViewModelFactory
) {

    companion object {
        private const val flyoutTag = "card.flyout"
    }

    /**
     * Items without mappings are left alone. When the card has no cardType the let yields null, so
     * such an item's mappings become null rather than staying unfiltered.
     */
    init {
        screenView?.contents?.forEach { dto ->
            dto.mappings?.let { mappings ->
                dto.mappings = cardEntity.cardType?.let { type ->
                    type.filterMappingsByCardType(
                        mappings = mappings
                    )
                }
            }
        }
    }

    private fun buildContent(sbsBottomSheetFragment: SBSBottomSheetFragment): View {
        return LinearLayout(context, null).apply {
            // If screenView or its contents is null, the chain stops and the returned layout has
            // no children. Each view gets a spacer after it, and the first view also gets a small
            // spacer before it, so two views give five children: small space, view, space, view,
            // space.
            screenView?.contents?.let {
                viewModelFactory.createViews(it)
            }?.forEachIndexed { i, view ->
                this.orientation = LinearLayout.VERTICAL
                this.layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                if (i == 0) {
                    this@apply.addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.SMALL))
                }
                this.addView(view)

                // Add bottom space between components
                this.addView(createSpace(context))
            }
        }
    }

    /**
     * A missing title text is localized as an empty string. With no header, setTitle is not called
     * and the function yields null.
     */
    private fun applyHeader(sbsBottomSheetFragment: SBSBottomSheetFragment) = screenView?.header?.let {
        sbsBottomSheetFragment.setTitle(BankingLowcodeHelper.localizeText(it.title?.text ?: ""))
    }

    fun createFragment(): SBSBottomSheetFragment {
        val sbsBottomSheetFragment = SBSBottomSheetFragment()
        applyHeader(sbsBottomSheetFragment)
        sbsBottomSheetFragment.showWithContent(
            contentView = buildContent(sbsBottomSheetFragment),
            manager = fragmentManager,
            tag = flyoutTag
        )
        return sbsBottomSheetFragment
    }

}
