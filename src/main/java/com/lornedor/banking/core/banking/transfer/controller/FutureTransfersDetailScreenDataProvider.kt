/*
 * Supplies the detail screen for one future payment, reading every value from a single
 * GetPaymentsResponse. getValue maps fixed keys to schedule dates, a localized frequency label or
 * the subject, and the header methods give the subtitle, status, payee and amount. Subtitle and
 * status depend on isStandingOrderSelected: a standing order shows its next execution date and the
 * standing-order label, any other payment its first execution date and the scheduled-transfer
 * label. Dates arrive as yyyy-MM-dd and are shown as "EEE, dd MMM yyyy". A missing value or
 * unknown key yields an empty string, never null.
 */
package com.lornedor.banking.core.banking.transfer.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.view.transaction.detail.TransactionHeaderDetailDataProvider
import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider

class FutureTransfersDetailScreenDataProvider(
    private val paymentDetailsResponse: GetPaymentsResponse,
    private val isStandingOrderSelected: Boolean,
) : RowDetailDataProvider, TransactionHeaderDetailDataProvider, ObjectDataProvider {

    /**
     * Returns this instance, so key lookups through objectDataProvider land in getValue below.
     */
    override val objectDataProvider: ObjectDataProvider
        get() = this

    /**
     * The "_details" keys and the plain keys for the first and next dates return the same text.
     * The last execution date is reachable only through its "_details" key.
     */
    override fun getValue(key: String) =
        when (key) {
            "future_payment.schedule.first_execution_date_details" -> paymentDetailsResponse.schedule.firstExecutionDate?.formatDate() ?: ""
            "future_payment.schedule.next_execution_date_details" -> paymentDetailsResponse.schedule.nextExecutionDate?.formatDate() ?: ""
            "future_payment.schedule.last_execution_date_details" -> paymentDetailsResponse.schedule.lastExecutionDate?.formatDate() ?: ""
            "future_payment.schedule.frequency" -> paymentDetailsResponse.schedule.frequency?.let {
                // The raw frequency code is appended to a localization key, so a frequency of ONTM
                // looks up "payments_frequency_ONTM". A null frequency yields an empty string
                // without a lookup.
                BankingLowcodeHelper.localizeText(
                    "payments_frequency_$it",
                )
            } ?: ""
            "future_payment.schedule.first_execution_date" -> paymentDetailsResponse.schedule.firstExecutionDate?.formatDate() ?: ""
            "future_payment.schedule.next_execution_date" -> paymentDetailsResponse.schedule.nextExecutionDate?.formatDate() ?: ""
            "future_payment.subject" -> paymentDetailsResponse.subject ?: ""
            else -> ""
        }

    override fun getSubtitle(): String {
            // A standing order repeats, so its next run is the relevant date; a scheduled transfer
            // runs once, on its first execution date.
            val relevantDate = if (isStandingOrderSelected) {
                paymentDetailsResponse.schedule.nextExecutionDate
            } else {
                paymentDetailsResponse.schedule.firstExecutionDate
            }
            // Reformats in the same way as formatDate. A null date short-circuits to an empty
            // string.
            return relevantDate
                ?.let { it to "yyyy-MM-dd" }
                ?.let { (date, pattern) -> SBSFoundationDate(pattern).parseDateToFormat(date, "EEE, dd MMM yyyy") } ?: ""
    }

    override fun getStatus(): String {
            val key = if (isStandingOrderSelected) {
                "payments_standing_order"
            } else {
                "payments_schedule_transfer"
            }
            return BankingLowcodeHelper.localizeText(key)
    }

    /**
     * Uses the payee name as the header description, or an empty string when it is missing.
     */
    override fun getDescription(): String = paymentDetailsResponse.payee.name ?: ""

    /**
     * The preformatted amount, with its currency, and the debit flag: a future transfer always
     * leaves the account.
     */
    override fun getAmountAndSign(): Pair<String, Boolean> =
        Pair(paymentDetailsResponse.getFormattedAmount(), true)

    /**
     * The receiver must match yyyy-MM-dd; the output uses the day and month names of
     * SBSFoundationDate's formatting.
     */
    private fun String.formatDate(): String {
        return SBSFoundationDate("yyyy-MM-dd").parseDateToFormat(this, "EEE, dd MMM yyyy")
    }
}
