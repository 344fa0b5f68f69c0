/*
 * Supplies the category side of an analytics event. The category name is the process-type string
 * the caller passes in, and the subcategory is either one of three fixed onboarding flows or a
 * free-form workflow stage name.
 */
package com.lornedor.onboarding.analytics

import com.lornedor.foundation.analytics.IAnalyticsCategory
import com.lornedor.foundation.analytics.IAnalyticsSubCategory

class OnboardingAnalyticsCategory(private val subCategory: IAnalyticsSubCategory, private val processType: String) :
    IAnalyticsCategory {

    override fun getSubCategory(): IAnalyticsSubCategory = subCategory

    override fun getCategoryName(): String = processType

    sealed class OnboardingAnalyticsSubCategory : IAnalyticsSubCategory {
        /**
         * This `when` covers every sealed subclass, so adding a subclass will not compile until it
         * is given a name here.
         */
        override fun getSubCategoryName(): String =
            when (this) {
                AddCard -> "Add card"
                AddAccount -> "Add account"
                Activation -> "Activation"
            }
        data object AddCard : OnboardingAnalyticsSubCategory()
        data object AddAccount : OnboardingAnalyticsSubCategory()
        data object Activation : OnboardingAnalyticsSubCategory()
    }

    class WorkflowStageAnalyticsSubCategory(private val stageName: String) : IAnalyticsSubCategory {
        override fun getSubCategoryName(): String = stageName
    }

}
