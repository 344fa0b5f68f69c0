/*
 * Shows a bottom-sheet flyout that describes blocking a card, built from a low-code screen
 * description. At construction, each content's mappings are narrowed to the ones that suit this
 * card, and screenDto is changed in place. createBottomSheet then sets the sheet's title and
 * optional right button from the screen header. It shows a FlyoutContentView over the
 * already-filtered screenDto, so the filtering must happen first.
 */
package com.lornedor.banking.application.banking.cards.view.cardblock

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController

class BlockCardInfoContentView(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private var screenDto: SBSScreenViewDTO,
    private val cardEntity: CardEntity
) {

    init {
        // Contents whose mappings are null are left alone. The others get their mappings list
        // replaced on the same DTO object, not on a copy of the screen.
        screenDto.contents.forEach { dto ->
            dto.mappings?.let { mappings ->
                dto.mappings = filterMappings(mappings)
            }
        }
    }

    // Keeps untyped mappings and those whose type matches the card's type
    private fun filterMappings(mappings: List<SBSMapping>): List<SBSMapping> {
        val filteredMappings = mutableListOf<SBSMapping>()
        mappings.forEach { mapping ->
            val type = mapping.type
            if (!type.isNullOrEmpty()) {
                // Example: a mapping typed "debit" is kept only when the card type's name,
                // lowercased, is "debit". The mapping's own type is not lowercased, so "Debit"
                // never matches. If cardType is null, every typed mapping is dropped.
                if (type == cardEntity.cardType?.name?.lowercase()) {
                    filteredMappings.add(mapping)
                }
            } else {
                filteredMappings.add(mapping)
            }
        }
        return filteredMappings
    }

    private fun createContentView(): View {
        // Each call builds a new view with a new factory and DataProvider and no attribute set.
        return FlyoutContentView(
            context,
            null,
            screenDto,
            BankingViewModelFactory(
                context = context,
                screenDataProvider = DataProvider(packageType = LowCodeController.PACKAGE.BANKING)
            )
        )
    }

    private fun SBSBottomSheetFragment.applyHeader() {
        screenDto.header?.apply {
            // A header without title text still gets a title, localized from an empty string.
            setTitle(BankingLowcodeHelper.localizeText(title?.text ?: ""))
            // Only the first header action becomes the right button; any further actions are
            // ignored.
            actions?.firstOrNull()?.let { action ->
                setRightButtonAttrs(
                    SBSBottomSheetFragment.RightButtonAttrs(
                        rightActionText = BankingLowcodeHelper.localizeText(action.value)
                    )
                )
            }
        }
    }

    fun createBottomSheet(): SBSBottomSheetFragment {
        return SBSBottomSheetFragment().apply {
            applyHeader()
            // The header is applied before the sheet is shown. The content view comes from
            // whatever screenDto holds at the time of the call.
            showWithContent(
                contentView = createContentView(),
                manager = this@BlockCardInfoContentView.fragmentManager,
                tag = flyoutTag
            )
        }
    }

    companion object {
        private val flyoutTag = "blockcardinfo.flyout"
    }
}
