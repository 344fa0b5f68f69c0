/*
 * Turns one term deposit detail response into display strings for a low-code screen that asks for
 * values by key. getValue maps each key constant to a field of the response: the maturity date is
 * reformatted for display, the renewal flag becomes a localized label, and the paid-to account,
 * interest and maturity amounts are taken from the response. Any unknown key or missing data gives
 * an empty string. The instance serves as its own object data provider.
 */
package com.lornedor.banking.core.banking.product.termdeposit.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class MaturityDetailsDataProvider(private val termDepositDetails: GetTermDepositDetailResponse) :
    ViewModelFactory.ScreenDataProvider,
    ObjectDataProvider, RowDetailDataProvider {

    /**
     * Built once, on first use, with the "yyyy-MM-dd" pattern; format below is given
     * DISPLAY_DATE_FORMAT as the output pattern.
     */
    private val sbsFoundationDate by lazy {
        SBSFoundationDate("yyyy-MM-dd")
    }

    /**
     * The screen framework reads values through this same instance, so getValue below answers its
     * lookups.
     */
    override val objectDataProvider: ObjectDataProvider
        get() = this

    override fun getValue(key: String): String = when (key) {

        MATURITY_DATE -> {
            // A null endDate and a null format result both give an empty string.
            termDepositDetails.endDate?.let { date ->
                sbsFoundationDate.format(date, DISPLAY_DATE_FORMAT) ?: ""
            } ?: ""
        }
        MATURITY_INSTRUCTION -> {
            // True picks the renewal label and false the payout label, each by calling getValue
            // again so the localization branch below does the work; a missing contract or a null
            // indicator gives "".
            termDepositDetails.renewalContractData?.renewalIndicator?.let { renewal ->
                if (renewal) {
                    getValue(TERM_DEPOSIT_INSTRUCTION_RENEWAL)
                } else {
                    getValue(TERM_DEPOSIT_INSTRUCTION_PAYOUT)
                }
            } ?: ""
        }
        MATURITY_PAID_TO -> {
            termDepositDetails.capitalSettlementAccountId() ?: ""
        }
        INDICATIVE_INTEREST -> {
            termDepositDetails.formatTotalInterestAmount()
        }
        INDICATIVE_AMOUNT -> {
            termDepositDetails.formatMaturityAmount()
        }
        // Localized directly; this branch also serves the nested lookups from
        // MATURITY_INSTRUCTION.
        TERM_DEPOSIT_INSTRUCTION_RENEWAL, TERM_DEPOSIT_INSTRUCTION_PAYOUT -> {
            BankingLowcodeHelper.localizeText(key)
        }

        else -> ""
    }

    companion object {
        // Generic keys
        const val MATURITY_DATE = "term_deposit.maturity.maturity_date"

        // Details Keys
        const val MATURITY_INSTRUCTION = "term_deposit.maturity.instruction"
        const val MATURITY_PAID_TO = "term_deposit.maturity.maturity_paid_to"
        const val INDICATIVE_INTEREST = "term_deposit.maturity.indicative_interests"
        const val INDICATIVE_AMOUNT = "term_deposit.maturity.indicative_amount"

        // Localized instruction labels
        const val TERM_DEPOSIT_INSTRUCTION_RENEWAL = "term_deposit_instruction_renewal"
        const val TERM_DEPOSIT_INSTRUCTION_PAYOUT = "term_deposit_instruction_payout"

        private const val DISPLAY_DATE_FORMAT = "dd MMM yyyy"

    }

}
