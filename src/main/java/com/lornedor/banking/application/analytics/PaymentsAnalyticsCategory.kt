/*
 * Supplies the "Payments" analytics category name and a closed set of subcategories for it. Each
 * subcategory is a singleton whose display name comes from a single exhaustive when, and the
 * category passes its chosen subcategory to BankingAnalyticsCategory through the constructor.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsSubCategory

class PaymentsAnalyticsCategory(subCategory: PaymentsAnalyticsSubCategory) :
    BankingAnalyticsCategory(subCategory) {

    override fun getCategoryName(): String {
        return "Payments"
    }

    sealed class PaymentsAnalyticsSubCategory : IAnalyticsSubCategory {
        override fun getSubCategoryName(): String {
                // The class is sealed, so this when needs no else branch, and a new subcategory
                // object added without a name here fails to compile.
                return when (this) {
                    is SendMoney -> "Send Money"
                    is AddPayee -> "Add Payee"
                    is DeletePayee -> "Delete Payee"
                    is ViewPayee -> "View/search payee"
                    is MoveMoney -> "Move Money"
                    is MakePayment -> "Make Payment"
                }
            }

        data object SendMoney : PaymentsAnalyticsSubCategory()
        data object AddPayee : PaymentsAnalyticsSubCategory()
        data object DeletePayee : PaymentsAnalyticsSubCategory()
        data object ViewPayee : PaymentsAnalyticsSubCategory()
        data object MoveMoney : PaymentsAnalyticsSubCategory()
        data object MakePayment : PaymentsAnalyticsSubCategory()
    }
}
