/*
 * Turns a term deposit detail response into the display strings for an interest details screen,
 * answering each lookup key through getValue. Amounts come from the response's own formatting
 * helpers, and dates are reformatted with a shared date formatter. Method and frequency labels are
 * localized. A key that is unknown or has no data yields an empty string. The object returns
 * itself as its object data provider, so row lookups reach getValue directly.
 */
package com.lornedor.banking.core.banking.product.termdeposit.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class InterestDetailsDataProvider(
    private val termDepositDetails: GetTermDepositDetailResponse
) : ViewModelFactory.ScreenDataProvider, ObjectDataProvider, RowDetailDataProvider {

    /**
     * The frequency unit is added after an underscore. For example, the unit "MONTHLY" gives the
     * localization key "term_deposit_frequency_MONTHLY".
     */
    private val frequencyKeyPrefix: String = "term_deposit_frequency"

    /**
     * Created on first use. Input dates are parsed with the pattern yyyy-MM-dd.
     */
    private val sbsFoundationDate by lazy { SBSFoundationDate("yyyy-MM-dd") }
    override fun getValue(key: String): String {
        return when (key) {
            "term_deposit.interest.earned" -> termDepositDetails.formatToDateEarnedInterestAmount()
            "term_deposit.interest.next_interest_amount" -> termDepositDetails.formatNextInterestAmount()
            "term_deposit.interest.method" -> {
                // Calls getValue again with one of the two method keys, which are localized
                // further down. When the indicator is null, the result is empty.
                termDepositDetails.capitalizationIndicator?.let { reinvested ->
                    if (reinvested) getValue(
                        "term_deposit_method_reinvested"
                    ) else getValue(
                        "term_deposit_method_payout"
                    )
                } ?: ""

            }
            "term_deposit.interest.next_interest_date" -> {
                // Only the first entry of the next-interest list is shown. A missing date or one
                // that cannot be formatted gives an empty string.
                termDepositDetails.nextInterestDetail?.firstOrNull()?.date?.let { date ->
                    sbsFoundationDate.formatDate(date, "dd MMM yyyy") ?: ""
                } ?: ""
            }
            "term_deposit.interest.accrued" -> termDepositDetails.formatToDateAccruedInterestAmount()
            "term_deposit.interest.frequency" -> {
                // The unit "NONE" shows nothing. Any other unit is localized through the prefixed
                // key.
                termDepositDetails.interestFrequency?.unit?.let { frequency ->
                    if (frequency == "NONE") "" else BankingLowcodeHelper.localizeText("$frequencyKeyPrefix" + "_$frequency")
                } ?: ""
            }
            "term_deposit.interest.interest_paid_to" -> termDepositDetails.interestSettlementAccountId().orEmpty()

            "term_deposit_method_reinvested",
            "term_deposit_method_payout" -> {
                // These keys are reached from the method lookup above and are passed straight to
                // localization.
                BankingLowcodeHelper.localizeText(key)
            }

            else -> ""
        }
    }

    override val objectDataProvider: ObjectDataProvider
        get() = this

    companion object {}
}
