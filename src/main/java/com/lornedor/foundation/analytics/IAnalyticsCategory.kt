/*
 * Contract for a category that reports its name and its one subcategory.
 */
package com.lornedor.foundation.analytics

interface IAnalyticsCategory {
    fun getSubCategory(): IAnalyticsSubCategory
    fun getCategoryName(): String
}
