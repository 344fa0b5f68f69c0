package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsSubCategory

/**
 * Represents the cards analytics category.
 * Tracks user interactions within the cards section.
 *
 * @param subCategory The specific subcategory of the cards analytics event.
 */
class CardsAnalyticsCategory(
    subCategory: CardsAnalyticsSubCategory,
) : BankingAnalyticsCategory(subCategory) {

    /**
     * Fixed for every subcategory; only the subcategory tells lock, block, cancel and limits
     * events apart.
     */
    override fun getCategoryName(): String = "Cards"

    /**
     * Cards subcategories.
     */
    sealed class CardsAnalyticsSubCategory : IAnalyticsSubCategory {

        /**
         * Returns the subcategory name.
         */
        override fun getSubCategoryName(): String =
            when (this) {
                is LockCard -> "Lock and unlock card"
                is BlockCard -> "Block card"
                is CancelCard -> "Cancel card"
                is CardLimits -> "Card limits"
            }

        /**
         * Cards subcategories.
         */
        data object LockCard : CardsAnalyticsSubCategory()
        /**
         * Each new subcategory needs its own branch in getSubCategoryName, since that when has no
         * else and stops compiling otherwise.
         */
        data object BlockCard : CardsAnalyticsSubCategory()
        data object CancelCard : CardsAnalyticsSubCategory()
        data object CardLimits : CardsAnalyticsSubCategory()
    }
}
