/*
 * Supplies a subcategory's display name, which is never null.
 */
package com.lornedor.foundation.analytics

interface IAnalyticsSubCategory {
    fun getSubCategoryName(): String
}
