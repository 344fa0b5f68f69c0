/*
 * Loan holds one loan's raw fields and turns them into display strings through read-only computed
 * properties, which recompute on every access. Amounts go through formatAmount, which builds an
 * Amount from the value's text and a currency. Dates go through formatDisplayDate or the lazily
 * created SBSFoundationDate helper, which rewrites yyyy-MM-dd text as dd MMM yyyy.
 * repaymentDueLabel picks a localized text key from the number of days left until the next
 * repayment. equals, hashCode and toString are written out by hand over all twenty constructor
 * fields, so a new field must be added to all three.
 */
package com.lornedor.banking.core.banking.loans.entities

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.loans.api.networkentities.Borrower
import com.lornedor.banking.core.banking.loans.api.networkentities.LoanAmount
import com.lornedor.banking.core.banking.loans.api.networkentities.LoanInterestRate
import com.lornedor.banking.core.banking.loans.api.networkentities.Payer
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.InterestRate
import com.lornedor.foundation.common.entity.SBSFoundationDate

import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Nullable fields may be absent, and each formatted property built on one of them returns null
 * when that field is null.
 */
class Loan(
    val id: String,
    val customerProductName: String,
    val contractReference: String,
    val status: String,
    val currency: String,
    val contractAmount: LoanAmount,
    val outstandingAmount: LoanAmount,
    val relationType: String,
    val allowedProductFeatures: List<Any>,
    val nextRepaymentAmount: LoanAmount?,
    val nextRepaymentDate: String?,
    val alerts: List<com.lornedor.banking.core.banking.loans.api.networkentities.Alert>?,
    val interestRate: LoanInterestRate?,
    val duration: String?,
    val borrowers: List<Borrower>?,
    val repaymentFrequency: String?,
    val startDate: String?,
    val endDate: String?,
    val payers: List<Payer>?,
    val productName: String?
) {
    /**
     * Created on first use and then shared by every date and duration property of this instance;
     * it takes no part in equals, hashCode or toString.
     */
    private val date: SBSFoundationDate by lazy {
        SBSFoundationDate()
    }

    /**
     * Formats the amount according to the given currency.
     *
     * - Parameter amount: The amount value to format.
     * - Parameter currency: The currency code to use when formatting the amount.
     *
     * - Returns: A formatted currency amount represented as String.
     */
    private fun formatAmount(amount: String, currency: String): String {
        // The builder takes the amount as text, so callers convert the value with toString before
        // passing it in.
        val amountObject = Amount.Builder().setAmountFromText(amount).setCurrency(currency).build()
        return amountObject.formatWithSymbol()
    }

    /**
     * Used for the next repayment, start and end dates, which must arrive as yyyy-MM-dd text.
     */
    private fun formatDisplayDate(formattedDate: String): String =
        date.parseStringDateFromOneFormatToOtherDateFormat(formattedDate, "yyyy-MM-dd", "dd MMM yyyy")


    /**
     * Calculate and Format the nextRepaymentDate, the label depends on how many days remain until this date.
     * - Returns: the next repayment date label or null if the date is in the past or cannot be parsed
     */
    val repaymentDueLabel: String?
        get() = nextRepaymentDate?.let { dueDate ->
            val targetDateValue = date.parseDate(dueDate, "yyyy-MM-dd")
            // Today is taken as midnight in the system time zone, so the difference below is
            // measured from the start of the current day.
            val today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant())

            if (targetDateValue != null && today != null) {
                // toDays truncates, so a due date three days from today's midnight gives 3, and
                // any part of a day is dropped.
                val daysBetween: Int = TimeUnit.MILLISECONDS.toDays(targetDateValue.time - today.time).toInt()

                // Without this check a past date would give a negative count and fall through to
                // the else branch, showing the old date as if it were upcoming.
                if (targetDateValue.before(today)) return@let null

                // For example, 0 gives the due-today text, 3 gives loan_due_days filled with "3",
                // and 10 gives loan_due_date filled with the reformatted due date.
                when (daysBetween) {
                    0 -> BankingLowcodeHelper.localizeText("loan_due_today")
                    in 1..6 -> BankingLowcodeHelper.localizeText("loan_due_days", daysBetween.toString())
                    else -> BankingLowcodeHelper.localizeText("loan_due_date", date.parseStringDateFromOneFormatToOtherDateFormat(dueDate, "yyyy-MM-dd", "dd MMM yyyy"))
                }
            } else {
                // Reached when parseDate returned null for the due date.
                null
            }
        }

    /**
     * Formatted with the contract amount's own currency.
     */
    val formattedContractAmount: String
        get() = formatAmount(contractAmount.value.toString(), contractAmount.currency)

    /**
     * Null when the loan has no next repayment amount.
     */
    val formattedNextRepaymentAmount: String?
        get() = nextRepaymentAmount?.let { amount ->
            formatAmount(amount.value.toString(), amount.currency)
        }

    /**
     * joinToString uses its default ", " separator, so borrowers named A and B give "A, B".
     */
    val formattedBorrowers: String?
        get() = borrowers?.joinToString { it.name }

    val formattedNextRepaymentDate: String?
        get() = nextRepaymentDate?.let { formatDisplayDate(it) }

    /**
     * Uses the currency of contractAmount, not the one on outstandingAmount.
     */
    val formattedOutstandingAmount: String
        get() = formatAmount(outstandingAmount.value.toString(), contractAmount.currency)

    val formattedInterestRate: String?
        get() = interestRate?.value?.let {
            // The value goes to a Double and back to text, so a value of 3 becomes "3.0" before
            // formatRate runs.
            val interestRateObject = InterestRate(it.toDouble().toString())
            interestRateObject.formatRate()
        }

    /**
     * The shared date helper formats the duration text.
     */
    val formattedDuration: String?
        get() = duration?.let { date.formatDuration(it) }

    val formattedStartDate: String?
        get() = startDate?.let { formatDisplayDate(it) }

    val formattedEndDate: String?
        get() = endDate?.let { formatDisplayDate(it) }

    /**
     * Payers are separated by newlines, so one payer can fill one or two lines of the result.
     */
    val payerInfo: String?
        get() = payers?.joinToString("\n") { payer ->
            if (!payer.name.isNullOrEmpty() && !payer.accountId.isNullOrEmpty()) {
                // When both the name and the account id are present, each gets its own line.
                payer.name + "\n" + payer.accountId
            } else if (!payer.accountId.isNullOrEmpty()) {
                // Only the account id is shown when the name is null or empty.
                payer.accountId
            } else {
                // Falls back to the name, or to an empty string when the name is null, which
                // leaves an empty line in the joined text.
                payer.name ?: ""
            }
        }

    /**
     * Each constant carries the translation key for its category; relationType in Loan stays a
     * plain String and is not converted here.
     */
    enum class LoanRelationType(val translationKey: String) {
        /// The category for the credit specific to the user about borrower.
        BORROWER("loans_my_loans"),

        ///  The category for the credit specific to the user about joint.
        CO_BORROWER("loans_joint"),

        ///  The category for the credit specific to the user about other.
        MANDATE("loans_other");

        /// A flag which indicates whether the user is Borrower.
        fun isBorrower(): Boolean = this == BORROWER
    }

    /**
     * Two loans are equal only when all twenty constructor fields are equal; the identity check is
     * a shortcut for comparing an instance with itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Loan) return false

        if (id != other.id) return false
        if (customerProductName != other.customerProductName) return false
        if (contractReference != other.contractReference) return false
        if (status != other.status) return false
        if (currency != other.currency) return false
        if (contractAmount != other.contractAmount) return false
        if (outstandingAmount != other.outstandingAmount) return false
        if (relationType != other.relationType) return false
        if (allowedProductFeatures != other.allowedProductFeatures) return false
        if (nextRepaymentAmount != other.nextRepaymentAmount) return false
        if (nextRepaymentDate != other.nextRepaymentDate) return false
        if (alerts != other.alerts) return false
        if (interestRate != other.interestRate) return false
        if (duration != other.duration) return false
        if (borrowers != other.borrowers) return false
        if (repaymentFrequency != other.repaymentFrequency) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (payers != other.payers) return false
        if (productName != other.productName) return false

        return true
    }

    /**
     * Combines the same fields as equals, multiplying by 31 at each step so field order matters;
     * null fields count as 0, which keeps equal loans at equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + customerProductName.hashCode()
        result = 31 * result + contractReference.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + contractAmount.hashCode()
        result = 31 * result + outstandingAmount.hashCode()
        result = 31 * result + relationType.hashCode()
        result = 31 * result + allowedProductFeatures.hashCode()
        result = 31 * result + (nextRepaymentAmount?.hashCode() ?: 0)
        result = 31 * result + (nextRepaymentDate?.hashCode() ?: 0)
        result = 31 * result + (alerts?.hashCode() ?: 0)
        result = 31 * result + (interestRate?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (borrowers?.hashCode() ?: 0)
        result = 31 * result + (repaymentFrequency?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + (payers?.hashCode() ?: 0)
        result = 31 * result + (productName?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every constructor field in declaration order; derived properties are left out.
     */
    override fun toString(): String {
        return "Loan(id=$id, customerProductName=$customerProductName, contractReference=$contractReference, status=$status, currency=$currency, contractAmount=$contractAmount, outstandingAmount=$outstandingAmount, relationType=$relationType, allowedProductFeatures=$allowedProductFeatures, nextRepaymentAmount=$nextRepaymentAmount, nextRepaymentDate=$nextRepaymentDate, alerts=$alerts, interestRate=$interestRate, duration=$duration, borrowers=$borrowers, repaymentFrequency=$repaymentFrequency, startDate=$startDate, endDate=$endDate, payers=$payers, productName=$productName)"
    }
}
