/*
 * Builds the analytics category for account and transaction screens, which has a fixed category
 * name and one of four sub-categories with their own labels. The chosen sub-category is passed to
 * the base class, and the base class returns it from getSubCategory.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsSubCategory

internal class AccountsAnalyticsCategory(subCategory: AccountsAnalyticsSubCategory) :
    BankingAnalyticsCategory(subCategory) {
    override fun getCategoryName(): String = "Account & transaction"
    sealed class AccountsAnalyticsSubCategory : IAnalyticsSubCategory {
        data object ManageAccount : AccountsAnalyticsSubCategory()
        data object Chequebooks : AccountsAnalyticsSubCategory()
        data object SavingsGoal : AccountsAnalyticsSubCategory()
        data object Transactions : AccountsAnalyticsSubCategory()
        /**
         * The when has no else branch because the sealed class has exactly these four objects, so
         * adding an object breaks compilation until it gets a label here.
         */
        override fun getSubCategoryName(): String =
            when (this) {
                is ManageAccount -> "Manage account"
                is Chequebooks -> "Manage account - Chequebooks"
                is SavingsGoal -> "Manage account - Savings goal"
                is Transactions -> "Manage account - Transactions"
            }
    }
}
