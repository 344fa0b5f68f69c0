/*
 * Backs the payment form, feeding the account panel, the attribute dropdown and the execution-date
 * rules. selectedPaymentTypeAttributes is mutable state, replaced through
 * setPaymentTypeAttributes. isScheduledTransferAllowed, validateExecutionDate,
 * getExecutionDateRange and parseLastExecutionDate all read it, so they reflect whichever payment
 * type was set last. A frequency counts as one-time when it equals the localized one-time label or
 * is an empty string. A null frequency counts as recurring. Day limits from the attributes turn
 * into an upper date bound, and 0 or a missing value means no upper bound.
 */
package com.lornedor.banking.core.banking.transfer.controller

import androidx.fragment.app.FragmentManager
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.FromToPanelDataProvider
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.designelements.form.controller.FormDataProvider
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesAttributes
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PaymentDetailsScreenDataProvider(
    private val accountFrom: Account,
    private val accountTo: Account?,
    private val beneficiary: Beneficiary?,
    val labelSuffix: String?,
    val showChevron: Boolean?,
    val attributesList: List<AttributesData>?,
    override val action: (String) -> Unit,
    private val fromAccounts: List<Account>,
    private val toAccounts: List<Account>?,
    private val paymentTypeIdWithoutBeneficiary: String?,
    private val supportFragmentManager: FragmentManager,
    override val openFlyout: () -> Unit,
    private var selectedPaymentTypeAttributes: PaymentTypesAttributes?,
    private var onDropdownResetClick: ((String) -> Unit)?,
) : ViewModelFactory.ScreenDataProvider, FormDataProvider, ActionScreenDataProvider, FromToPanelDataProvider, OpenFlyoutProvider, DropdownDataProvider {

    /**
     * Localized once, at construction. A selected frequency must carry this exact localized text
     * to count as one-time.
     */
    private val oneTimeFrequency = BankingLowcodeHelper.localizeText("payments_frequency_ONTM")
    /**
     * With maxDate, the message names both bounds; without it, only the earliest date. Both dates
     * use the caller's format.
     */
    private fun buildExecutionDateError(minDate: Date?, maxDate: Date?, dateFormat: DateFormat): String? {
        return if (maxDate != null) {
            BankingLowcodeHelper.localizeText(
                "payments_execution_date_between_validation_error",
                dateFormat.format(minDate),
                dateFormat.format(maxDate)
            )
        } else {
            BankingLowcodeHelper.localizeText(
                "payments_execution_date_validation_error",
                dateFormat.format(minDate)
            )
        }
    }

    /**
     * Defaults to allowed while no payment type attributes are set.
     */
    override val isScheduledTransferAllowed: Boolean
        get() = selectedPaymentTypeAttributes?.isSupportingScheduledTransfers ?: true

    override fun selectOption(identifier: String, option: AutoCompleteItem) {
        // Nothing to do on option selection
    }

    override fun getOptions(): List<Any>? = attributesList

    override fun getSelectedValue(): String? = labelSuffix

    override fun getAccountList(): List<Account>? = toAccounts

    /** The form pays from the selected account, so its amounts are debits. */
    override fun getDebitFlag(): Boolean = true

    override fun getBeneficiary(): Beneficiary? = beneficiary

    override fun getToAccounts(): List<Account> {
        return fromAccounts
    }

    override fun getToAccount(): Account {
        return accountFrom
    }

    override fun getFromAccount(): Account? {
        return accountTo
    }

    override fun getFragmentManager(): FragmentManager = supportFragmentManager

    override fun getTitle(): String? = paymentTypeIdWithoutBeneficiary

    override fun setPaymentTypeAttributes(supportedPaymentTypeAttributes: PaymentTypesAttributes) {
        selectedPaymentTypeAttributes = supportedPaymentTypeAttributes
    }

    /**
     * Null or 0 means no limit and returns null. Otherwise the result is the current date plus
     * that many calendar days. For example, 30 gives today plus 30 days, keeping the time of day
     * from getCurrentDate.
     */
    fun calculateDateFromDays(days: Int?): Date? {
        if (days == null || days == 0) return null
        val today = SBSFoundationDate().getCurrentDate()
        val futureDate = Calendar.getInstance()
        futureDate.time = today
        futureDate.add(Calendar.DAY_OF_MONTH, days)
        return futureDate.time
    }

    /**
     * Does nothing when no reset callback was supplied.
     */
    fun invokeDropdownReset(identifier: String) {
        onDropdownResetClick?.invoke(identifier)
    }

    /**
     * Clearing a dropdown's search is treated as a reset of that dropdown, under the same
     * identifier.
     */
    override fun clearSearch(identifier: String) {
        invokeDropdownReset(identifier)
    }

    override fun validateExecutionDate(selectedPaymentFrequency: String?, minDate: Date?): String? {
        // A one-time payment is refused outright when the payment type does not allow scheduling.
        // A null frequency is not caught here, because null?.isEmpty() is not true.
        if (!isScheduledTransferAllowed && (selectedPaymentFrequency == oneTimeFrequency || selectedPaymentFrequency?.isEmpty() == true)) {
            return BankingLowcodeHelper
                .localizeText("payments_scheduled_transfer_not_possible_error")
        }
        // The upper bound counts from the device clock via Date(), whereas getExecutionDateRange
        // counts from SBSFoundationDate's current date.
        val maxDate = Calendar.getInstance()
        maxDate.time = Date()
        // A recurring frequency, including null, uses the standing-order limit. A one-time or
        // empty frequency uses the scheduled-transfer limit. Missing attributes give 0.
        val days = if (selectedPaymentFrequency != oneTimeFrequency && selectedPaymentFrequency?.isEmpty() != true) {
            selectedPaymentTypeAttributes?.standingOrderLatestFirstExecutionInDays ?: 0
        } else {
            selectedPaymentTypeAttributes?.scheduledTransferLatestExecutionInDays ?: 0
        }
        maxDate.add(Calendar.DAY_OF_MONTH, days)
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // No picked date is passed in, so this always returns the message describing the allowed
        // window. For example, with 14 days it names minDate and today plus 14; with 0 days it
        // names only minDate.
        return buildExecutionDateError(minDate, if (days == 0) null else maxDate.time, dateFormat)
    }

    override fun getExecutionDateRange(selectedPaymentFrequency: String?): Pair<Date?, Date?> {
        // True only when some attribute has apiKey "execution_date". A null list, or no match,
        // leaves the range open as (null, null).
        val hasAttributes = attributesList
            ?.find {
                it.attributes?.apiKey == "execution_date"
            }?.attributes?.apiKey == "execution_date"
        if (!hasAttributes) {
            return Pair(null, null)
        }
        // A one-time payment gets a range only when the type supports scheduled transfers. A
        // recurring payment, including a null frequency, always gets today as its lower bound.
        val isOneTimePayment = selectedPaymentFrequency == oneTimeFrequency || selectedPaymentFrequency?.isEmpty() == true
        if (isOneTimePayment) {
            if (selectedPaymentTypeAttributes?.isSupportingScheduledTransfers == true) {
                return Pair(
                    SBSFoundationDate().getCurrentDate(),
                    calculateDateFromDays(selectedPaymentTypeAttributes?.scheduledTransferLatestExecutionInDays),
                )
            }
        } else {
            return Pair(
                SBSFoundationDate().getCurrentDate(),
                calculateDateFromDays(selectedPaymentTypeAttributes?.standingOrderLatestFirstExecutionInDays),
            )
        }
        // Reached only for a one-time payment whose type does not support scheduled transfers, or
        // has no attributes set.
        return Pair(null, null)
    }

    override fun parseLastExecutionDate(paymentExecutionDate: String): Pair<Date?, Date?> {
        val hasAttributes = attributesList
            ?.find {
                it.attributes?.apiKey == "last_execution_date"
            }?.attributes?.apiKey == "last_execution_date"
        // Needs both a "last_execution_date" attribute and standing-order support. Otherwise no
        // bounds apply.
        if (hasAttributes && selectedPaymentTypeAttributes?.supportStandingOrder == true) {
            // The input must be in the display format "EEE, dd MMM yyyy" for the default locale.
            // SimpleDateFormat.parse throws ParseException when it does not match. The upper bound
            // is always null.
            val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
            return Pair(dateFormat.parse(paymentExecutionDate), null)
        }
        return Pair(null, null)
    }
}
