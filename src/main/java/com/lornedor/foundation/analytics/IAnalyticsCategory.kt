package com.lornedor.foundation.analytics

/**
 * Each category pairs a display name with exactly one subcategory.
 */
interface IAnalyticsCategory {
    val subCategory: IAnalyticsSubCategory
    val categoryName: String
}
