/*
 * Sealed base for banking analytics categories that stores the given sub-category and returns it,
 * leaving getCategoryName to subclasses.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsCategory
import com.lornedor.foundation.analytics.IAnalyticsSubCategory

sealed class BankingAnalyticsCategory(
    private val subCategory: IAnalyticsSubCategory
) : IAnalyticsCategory {
    override fun getSubCategory(): IAnalyticsSubCategory = subCategory
}
