package com.lornedor.banking.core.banking.accounts.internal

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.IBAN
import com.lornedor.foundation.common.entity.InterestRate
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.SBSLogger
import java.text.SimpleDateFormat

object AccountExtensions {

    /**
     * Returns the Goal formatted amount
     *
     * @receiver Account Goal to be parsed
     * @return Goal formatted amount
     */
    fun Account.AccountGoal.formatGoalAmount(): String {
        val amount =
            Amount.Builder()
                .setAmount(amount.amountValue)
                .setCurrency(amount.currency)
                .build()

        return amount.formatAmount(true)
    }

    /**
     * Returns the Goal formatted date
     *
     * @receiver Account Goal to be parsed
     * @return Goal formatted date
     */
    fun Account.AccountGoal.formatGoalDate(): String? {
        // Converts the stored yyyy-MM-dd end date to dd/MM/yyyy. A null date gives null.
        return endDate?.let { date ->
            SBSFoundationDate("yyyy-MM-dd").formatDate(date, "dd/MM/yyyy")
        }
    }

    /** Returns Account goal **/
    @Suppress("ReturnCount")
    val Account.savingsGoal: Account.AccountGoal?
        // Only the first goal is used, and only when allowedProductFeatures contains
        // "savings_goal". Null goals or null features give null.
        get() = accountGoals?.let { goals ->
            allowedProductFeatures?.let {
                if (it.contains("savings_goal")) {
                    goals.firstOrNull()
                } else {
                    null
                }
            }
        }

    /**
     * Returns the account state reason
     *
     * @receiver Account to be parsed
     * @return Account state reason
     */
    fun Account.parseStateReason(): StateReasonType? {
        val stateReasonUppercase = stateReason?.uppercase()
        // A null or unrecognised reason maps to OTHER, so this never returns null.
        return StateReasonType.entries.firstOrNull { stateReasonUppercase != null && it.name.equals(stateReasonUppercase, ignoreCase = true) } ?: StateReasonType.OTHER
    }

    /**
     * Returns the account states
     *
     * @receiver Account to be parsed
     * @return Account state
     */
    fun Account.parseAccountState(): AccountStateType? {
        val stateUppercase = state.uppercase()
        // Returns null when the state matches no entry.
        return AccountStateType.entries.firstOrNull { it.name.equals(stateUppercase, ignoreCase = true) }
    }

    /**
     * For example, "SAVINGS_ACCOUNT" becomes "Savings account".
     */
    val Account.formattedProductType: String
        get() = this.type
            .replace("_", " ").lowercase()
            .replaceFirstChar { firstChar ->
                firstChar.toString().uppercase()
            }

    val Account.ibanFormatted: String
        get() {
            // An unformattable IBAN gives an empty string.
            return IBAN().formatIban(iban) ?: ""
        }

    val Account.interestRateFormatted: String
        get() {
            // A missing rate is formatted as "0".
            return InterestRate(interestRate ?: "0").formatRate()
        }

    val Account.openingDateFormatted: String
        get() {
            if (openingDate == null) {
                return ""
            }
            return SBSFoundationDate("yyyy-MM-dd").formatDate(openingDate, "dd MMM yy") ?: ""
        }

    fun Account.filterOtherAccountsSameCurrency(accounts: List<Account>): List<Account> {
        // The account itself is excluded by accountNo, so it never counts as another account.
        return accounts.filter { this.currency == it.currency && this.accountNo != it.accountNo }
    }

    val Account.productName: String?
        get() {
            // The customer name wins over the bank name, which wins over the legacy name.
            return this.customerProductName ?: this.bankProductName ?: this.productNameLegacy
        }

    fun List<Account>.anyOutOfSync(): Boolean {
        forEach {
            if (it.isOutOfSync()) return true
        }
        return false
    }

    fun Account.isUsable(): Boolean {
        return parseAccountState() == AccountStateType.ACTIVE && !isOutOfSync() // PENDING or PENDING_CLOSURE not eligible either.
    }

    fun Account.isOutOfSync(): Boolean {
        // A missing flag is treated as in sync.
        return outOfSync ?: false
    }

    fun Account.AccountGoal.calculateGoalProgress(account: Account): Int =
        try {
            // A negative balance gives 0, and the ratio is clamped to 0..100. For example, a
            // balance of 250 against a goal of 1000 gives 25, and a balance of 1500 gives 150,
            // which is clamped to 100.
            if (account.currentBalance.amountValue < 0.00) {
                0
            } else {
                (account.currentBalance.amountValue / amount.amountValue * 100).toInt().coerceIn(0, 100)
            }
        } catch (e: ArithmeticException) {
            SBSLogger.instance.logException("Account", "", e)
            0
        }

    /**
     * A balance equal to the target counts as reached.
     */
    fun Account.AccountGoal.isGoalReached(balance: Double): Boolean = balance >= this.amount.amountValue

    fun Account.AccountGoal.isGoalOverdue(balance: Double): Boolean {
        // A reached goal is never overdue, even after its end date.
        if (isGoalReached(balance)) return false
        return endDate?.let { endDateString ->
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            // The date is parsed in the default time zone at midnight, so the goal counts as
            // overdue from the start of its end date. A malformed end date throws ParseException
            // out of this call.
            formatter.parse(endDateString).let { endDate ->
                System.currentTimeMillis() > endDate.time
            }
        } ?: false
    }

    fun Account.AccountGoal.formatGoalObjective(): String {
        // Without an end date, only the formatted amount is shown.
        return endDate?.let { date ->
            SBSFoundationDate("yyyy-MM-dd").formatDate(date, "dd MMM yyyy").let {
                // When the date formats to an empty string, the text without a date is used.
                if (it.isEmpty()) {
                    BankingLowcodeHelper.localizeText("accounts_goal_objective_no_date", this.formatGoalAmount())
                } else {
                    BankingLowcodeHelper.localizeText("accounts_goal_objective", this.formatGoalAmount(), it)
                }
            }
        } ?: this.formatGoalAmount()
    }

    /**
     * Checks if the payment types of the present account is the same as the list tha's being passed as an argument
     * @receiver The present account
     * @param paymentTypes list of payment type id and network currency to be checked with the present accounts' payment types and network currency.
     * @return true if the present account has a common payment type and network currency with the list of payment type and currency passed as an argument.
     */
    fun Account.hasMatchingPaymentType(paymentTypes: Set<PaymentTypesData>): Boolean {
        // A match needs the same id and an input networkCurrency equal to this account's currency.
        // Null paymentTypes gives false.
        return this.paymentTypes?.any { networkPaymentTypes ->
            paymentTypes.any {
                inputPaymentTypes ->
                (inputPaymentTypes.id == networkPaymentTypes.id && inputPaymentTypes.attributes?.networkCurrency == currency)
            }
        } ?: false
    }

    fun Account.matchesFilteredPayments(
        filteredPaymentsId: List<PaymentTypesData>,
        accountCurrency: String,
    ): Boolean {
        // Unlike hasMatchingPaymentType, this also requires this account's currency to equal
        // accountCurrency.
        return this.paymentTypes?.any { paymentType ->
            filteredPaymentsId.any { payment ->
                paymentType.id == payment.id &&
                    currency == payment.attributes?.networkCurrency &&
                    currency == accountCurrency
            }
        } ?: false
    }

    fun Account.hasOtherAccounts(accounts: List<Account>?): Boolean {
        return accounts?.let { accountList ->
            this.filterOtherAccountsSameCurrency(accountList).isNotEmpty()
        } ?: false
    }

    fun List<Account>.hasPendingFundingAccount(): Boolean {
        // True only when an account is PENDING with FUNDING as its reason.
        return this.any { account ->
            account.parseAccountState() == AccountStateType.PENDING &&
                account.parseStateReason() == StateReasonType.FUNDING
        }
    }

    fun Account.hasCompatibleActiveAccount(
        listOfAccounts: List<Account>?,
        paymentTypes: Set<PaymentTypesData>,
    ): Boolean {
        // Counts only other ACTIVE accounts in the same currency that share a payment type. A null
        // list gives false.
        return this.hasOtherAccounts(
            listOfAccounts
                ?.filter { account ->
                    account.parseAccountState() == AccountStateType.ACTIVE
                }?.filter { filteredAccount ->
                    filteredAccount.hasMatchingPaymentType(paymentTypes)
                },
        )
    }

    /**
     * Returns a set of situations to be handled by the UI
     */
    fun Account.parseSituations(): List<SituationsType> {
        val dataList: MutableList<SituationsType> = mutableListOf()

        // Null situations give a single NONE. An empty list gives an empty result, and duplicates
        // are kept.
        val networkSituations = situations ?: return listOf(SituationsType.NONE)

        networkSituations.forEach {
            val type: SituationsType? =
                try {
                    SituationsType.valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    SBSLogger.instance.logException(Account::class.java.simpleName, "getSituationsType", e)
                    // An unknown situation name is logged and kept as NONE, so the result keeps
                    // one entry per input.
                    SituationsType.NONE
                }
            type?.let { dataList.add(it) }
        }
        return dataList
    }

    /**
     * Sorts the accounts by relation type: holders first, then co-holders, then mandates, then the rest
     */
    fun List<Account>.sortByRelationType(): List<Account> =
        sortedWith(
            compareBy { account ->
                when {
                    // sortedWith is stable, so accounts keep their input order within each
                    // relation group.
                    account.isHolder() -> 0
                    account.isCoHolder() -> 1
                    account.isMandate() -> 2
                    else -> 3
                }
            },
        )

    /**
     * Account Relation Type
     */
    enum class AccountRelationType(
        val value: String,
    ) {
        HOLDER("HOLDER"),
        CO_HOLDER("CO_HOLDER"),
        MANDATE("MANDATE"),
        UNKNOWN("UNKNOWN"),
        ;

        companion object {
            fun fromValue(inputType: String): AccountRelationType {
                // Matching ignores case, and any unrecognised value becomes UNKNOWN.
                return entries.firstOrNull { it.value.equals(inputType, ignoreCase = true) } ?: UNKNOWN
            }
        }
    }

    /**
     * Account Type
     * @property value the value String for each allowed value
     */
    enum class AccountType(
        val value: String,
    ) {
        /**
         * Transactional
         */
        TRANSACTIONAL("Transactional"),

        /**
         * Savings
         */
        SAVINGS("Savings"),
        ;

        companion object {}
    }

    /**
     * Account State
     */
    enum class AccountStateType {
        /**
         * Pending account
         */
        PENDING,

        /**
         * Active account
         */
        ACTIVE,

        /**
         * Closed account
         */
        CLOSED,

        /**
         * Blocked account
         */
        BLOCKED,

        /**
         * Pending closure account
         */
        PENDING_CLOSURE,
    }

    /**
     * Account Situation
     */
    enum class SituationsType {
        DORMANT,
        NONE,
    }

    @Suppress("ClassOrdering")
    enum class StateReasonType {
        CUSTOMER_REVIEW,
        COURT_ORDER,
        DEATH,
        DISPUTE,
        DIVORCE,
        INACTIVITY,
        IN_ARREARS,
        INTERNAL_BANK_POLICY,
        SUSPENDED_FRAUD,
        UNLAWFUL_ACTIVITIES,
        OTHER,
        FUNDING,
        UNAUTHORIZED_OVERDRAFT,
        SUSPECTED_FRAUD,
        DOCUMENT_REVIEW,
        REGULATORY_COMPLIANCE,
        PENDING_SIGNATURES,
        ACCOUNT_REVIEW,
        AUTOMATIC_PAYMENTS,
        OUTSTANDING_TRANSACTIONS,
        OUTSTANDING_DOCUMENTS,
        OVERDRAFT,
        PENDING_DISPUTES,
        TRANSFERRING_FUNDS,
    }

    fun Account.isHolder(): Boolean = AccountRelationType.fromValue(this.relationType) == AccountRelationType.HOLDER

    fun Account.isCoHolder(): Boolean = AccountRelationType.fromValue(this.relationType) == AccountRelationType.CO_HOLDER

    fun Account.isMandate(): Boolean = AccountRelationType.fromValue(this.relationType) == AccountRelationType.MANDATE

    /**
     * Get the holder names formatted as a single String, with the first holder coming from [priorityName] if applicable
     * and the localized ampersand in front of the last one.
     * @param priorityName highest priority of holders to be on the left
     * @param sharedHoldersOnly optional, defaulting to false; when true, accounts with the holder relation return null
     * @receiver An Account entity
     * @return a String with the Holders, e.g. "Holder A, Holder B & Holder C"
     */
    fun Account.formatHolderNames(
        priorityName: String?,
        sharedHoldersOnly: Boolean = false,
    ): String? {
        // Accounts with the holder relation show no names when only shared holders are requested
        if (sharedHoldersOnly && this.isHolder()) return null

        // The names are split on commas and trimmed. An empty holderName yields one empty name,
        // which is returned as is.
        val uncheckedHolderNames: MutableList<String> =
            this.holderName
                .split(",")
                .map { it.trim() }
                .toMutableList()

        // Sort the names alphabetically
        uncheckedHolderNames.sort()

        // Check if desired name is present and remove it if so
        // The remove function returns false if the desired object was not found,
        // so the null condition won't occur if the logical one (true) is met.
        val presentPriorityHolderName = priorityName?.takeIf { uncheckedHolderNames.remove(it) }

        // At this point, uncheckedNames should no longer contain the highest priority holder
        // add it back as the first one
        presentPriorityHolderName?.let { uncheckedHolderNames.add(0, it) }

        // For example, "Bob, Ann, Cid" with priorityName "Cid" gives "Cid, Ann & Bob", where "&"
        // is the localized ampersand. A single name is returned without the ampersand.
        return if (uncheckedHolderNames.size > 1) {
            "${uncheckedHolderNames.dropLast(1).joinToString(", ")} ${BankingLowcodeHelper.localizeText("global_ampersand")} ${uncheckedHolderNames.last()}"
        } else {
            uncheckedHolderNames.firstOrNull()
        }
    }
}
