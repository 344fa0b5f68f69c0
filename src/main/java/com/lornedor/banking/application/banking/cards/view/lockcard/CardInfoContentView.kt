/*
 * Shows a card information bottom sheet, described by a low-code screen, whose buttons can route
 * elsewhere. The constructor first narrows every content item's mappings to the card's type.
 * createFragment then titles the sheet and builds its body through FlyoutContentView, using a
 * banking view factory whose button provider calls back into handleActionButton. It shows the
 * sheet under a fixed tag and keeps the fragment. A button press dismisses that stored sheet and,
 * when the action resolves to an intent, starts that activity.
 */
package com.lornedor.banking.application.banking.cards.view.lockcard

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.utility.filterMappingsByCardType
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController

class CardInfoContentView(
    private val cardEntity: CardEntity,
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val screenDto: SBSScreenViewDTO
) {

    companion object {
        private const val flyoutTag = "lockcardinfo.flyout"
    }

    /**
     * When cardType is null the let yields null, so an item that had mappings ends up with none.
     */
    init {
        screenDto.contents?.forEach { dto ->
            dto.mappings?.let { mappings ->
                dto.mappings = cardEntity.cardType?.let { type ->
                    type.filterMappingsByCardType(
                        mappings = mappings
                    )
                }
            }
        }
    }

    /**
     * Relies on bottomSheet, which createFragment assigns only after showWithContent returns, so
     * button callbacks are expected only once the sheet is stored. If getIntent gives null, only
     * the dismissal happens.
     */
    private fun handleActionButton(action: String) {
        bottomSheet.dismiss()

        RoutingActionIntent.getIntent(context, action)
            ?.apply {
                ContextCompat.startActivity(
                    context,
                    this,
                    null
                )
            }
    }

    private fun setFlyoutContent(): View = FlyoutContentView(
        context,
        null,
        screenDto,
        BankingViewModelFactory(
            context = context,
            screenDataProvider = FlyoutButtonProvider(LowCodeController.PACKAGE.BANKING, ::handleActionButton)
        )
    )

    private fun applyHeader(sbsBottomSheetFragment: SBSBottomSheetFragment) = screenDto.header?.let {
        sbsBottomSheetFragment.setTitle(BankingLowcodeHelper.localizeText(it.title?.text ?: ""))
    }

    private lateinit var bottomSheet: SBSBottomSheetFragment

    fun createFragment(): SBSBottomSheetFragment {
        val sbsBottomSheetFragment = SBSBottomSheetFragment()
        applyHeader(sbsBottomSheetFragment)
        sbsBottomSheetFragment.showWithContent(
            contentView = setFlyoutContent(),
            manager = fragmentManager,
            tag = flyoutTag
        )
        bottomSheet = sbsBottomSheetFragment
        return sbsBottomSheetFragment
    }

}
