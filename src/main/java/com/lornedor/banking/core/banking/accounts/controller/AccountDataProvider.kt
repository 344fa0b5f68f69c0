/*
 * Maps string keys in the "accounts.accounts." namespace to display text for one Account, acting
 * as an ObjectDataProvider. getValue resolves each key through formatting extensions on the
 * account or on its savings goal. Many branches fall back to an empty string when a field is null,
 * and any unknown key also yields an empty string. The optional login user name is passed only to
 * holder-name formatting as the priority name. The goal category label is looked up through the
 * private goalCategory property and then localized.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.formatGoalAmount
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.formatGoalDate
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.formatGoalObjective
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.formatHolderNames
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.ibanFormatted
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.interestRateFormatted
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.openingDateFormatted
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.productName
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.formattedProductType
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.savingsGoal
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.config.SBSFoundationConfig
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

/**
 * loginUser defaults to null and is read only by the all_holders and shared_holders keys, as
 * formatHolderNames' priorityName.
 */
class AccountDataProvider(val account: Account, private val loginUser: String? = null) : ObjectDataProvider {

    /**
     * Matches the goal's category id against the first element of each configured category pair;
     * the matched pair's second element is the label that goal_category localizes. It is
     * recomputed on every read and builds a new SBSFoundationConfig from the application context
     * each time.
     */
    private val goalCategory: Pair<String, String>?
        get() {
            // A missing savings goal or a goal without a category gives null here, so
            // goal_category resolves to an empty string.
            val goal = account.savingsGoal ?: return null
            val categoryId = goal.category?.id ?: return null
            // Takes the first pair whose first element equals the category id, or null when no
            // pair matches.
            return SBSFoundationConfig(ApplicationConfiguration.getInstance().context).categoriesData
                .firstOrNull { categoryId == it.first }
        }

    /**
     * Keys are compared exactly, so a key that differs even in case falls to the else branch and
     * returns an empty string. interest_rate is formatted only when interestRate is non-null, and
     * every goal_* key gives an empty string when the account has no savings goal.
     */
    override fun getValue(key: String): String = when(key) {
        "accounts.accounts.account_no" -> account.accountNo ?: ""
        "accounts.accounts.state" -> account.state
        "accounts.accounts.balance_available" -> account.balanceAvailable.formatWithSymbol()
        "accounts.accounts.balance" -> {
            // Rebuilds an Amount from the current balance's amount and currency so it can be
            // formatted with its currency symbol; the non-null assertion throws if
            // formatWithSymbol returns null.
            val currency = account.currentBalance.currency
            Amount.Builder()
                .setAmount(account.currentBalance.amount)
                .setCurrency(currency)
                .build().formatWithSymbol()!!
        }
        "accounts.accounts.iban" -> account.ibanFormatted
        "accounts.accounts.bban" -> account.bban ?: ""
        "accounts.accounts.bic" -> account.bic ?: ""
        "accounts.accounts.type" -> account.formattedProductType
        "accounts.accounts.minimum_deposit" -> account.minimumDeposit.toString()
        "accounts.accounts.interest_rate_period" -> account.interestRatePeriod ?: ""
        "accounts.accounts.currency" -> account.currency ?: ""
        "accounts.accounts.customer_product_name" -> account.productName ?: ""
        "accounts.accounts.all_holders" -> account.formatHolderNames(priorityName = loginUser) ?: ""
        "accounts.accounts.shared_holders" -> account.formatHolderNames(priorityName = loginUser, sharedHoldersOnly = true) ?: ""
        "accounts.accounts.opening_date" -> account.openingDateFormatted
        "accounts.accounts.interest_rate" -> if (account.interestRate != null) account.interestRateFormatted else ""
        "accounts.accounts.product_name" -> account.productName ?: ""
        "accounts.accounts.goal_name" -> account.savingsGoal?.name ?: ""
        "accounts.accounts.goal_amount" -> account.savingsGoal?.formatGoalAmount() ?: ""
        "accounts.accounts.goal_deadline" -> account.savingsGoal?.formatGoalDate() ?: ""
        "accounts.accounts.goal_category" -> goalCategory?.second?.let { categoryLabel ->
            BankingLowcodeHelper.localizeText(categoryLabel)
        } ?: ""
        "accounts.accounts.goal_objective" -> account.savingsGoal?.formatGoalObjective() ?: ""
        else -> ""
    }
}
