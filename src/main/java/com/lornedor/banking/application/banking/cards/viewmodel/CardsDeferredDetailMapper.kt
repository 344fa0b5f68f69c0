/*
 * Turns billing periods and screen field mappings into the row-detail and large-row models for
 * deferred card spending. Each field value is either localised as text or passed to the object
 * provider. The provider resolves its known keys into formatted dates and amounts and returns any
 * other string unchanged. Only the first mapping is read, and its fields are used by position.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.api.networkentities.BillingPeriods
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItem
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItemData

class CardsDeferredDetailMapper(
    private val dataProvider: CardsDeferredDetailObjectProvider
) {

    /**
     * Field 0 becomes the localised footer, and fields 1 and 2 are resolved through the provider
     * into unit and tooltip. With no mapping, empty strings are passed to the helper and the
     * provider instead.
     */
    fun createRowDetail(mappings: List<SBSMapping>?): RowDetail {
        val fields = mappings?.firstOrNull()?.fields
        return RowDetail().apply {
            footer = BankingLowcodeHelper.localizeText(fields?.get(0)?.value ?: "")
            unit = dataProvider.getValue(fields?.get(1)?.value ?: "")
            tooltip = dataProvider.getValue(fields?.get(2)?.value ?: "")
        }
    }

    fun buildRowLargeItems(
        billingPeriods: List<BillingPeriods>,
        rowLargeMappings: List<SBSMapping>?
    ): List<RowLargeListItem>? {
        // With zero or one billing period there is no period at index 1 to show, so null is
        // returned and the caller keeps its previous rows.
        if (billingPeriods.size <= 1) return null

        val fields = rowLargeMappings?.firstOrNull()?.fields
        val title = BankingLowcodeHelper.localizeText(fields?.firstOrNull()?.value ?: "")
        val subtitle = dataProvider.getValue(fields?.get(1)?.value ?: "")
        val bottomRightText = dataProvider.getValue(fields?.get(2)?.value ?: "")
        // The optional notice is built only from the second period, at index 1.
        val infoPanel = billingPeriods.getOrNull(1)?.let { createInfoPanelAttributes(it) }

        return listOf(
            RowLargeListItem(
                items = listOf(
                    RowLargeListItemData(
                        title,
                        subtitle,
                        bottomRightText,
                        null,
                        null,
                        null,
                        infoPanel
                    )
                )
            )
        )
    }

    private fun createInfoPanelAttributes(period: BillingPeriods): RowLargeListItemData.InfoPanelAttributes? {
        val isValidPaymentDueDate = SBSFoundationDate().isValidDate(
            period.paymentDueDate,
            CardsDeferredDetailObjectProvider.DATE_FORMAT_API
        )

        // The notice appears only when the second period's due date fails the yyyy-MM-dd check,
        // for example when it is empty. A valid date gives no panel.
        return if (isValidPaymentDueDate) {
            null
        } else {
            RowLargeListItemData.InfoPanelAttributes(
                text = dataProvider.getValue(CardsDeferredDetailObjectProvider.KEY_UPCOMING_PERIOD_DATE) ?: "",
                type = SBSInformationPanel.PanelType.INFORMATION
            )
        }
    }
}
