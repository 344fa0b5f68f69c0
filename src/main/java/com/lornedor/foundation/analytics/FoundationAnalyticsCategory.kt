/*
 * Defines the fixed category and subcategory pairs for login and the More area. Each category
 * class accepts only a subcategory object from its own nested sealed family, so a Login category
 * cannot hold a More subcategory. The base class stores that object and returns it from
 * getSubCategory, and each subclass supplies its own category name.
 */
package com.lornedor.foundation.analytics

sealed class FoundationAnalyticsCategory(
    private val subCategory: IAnalyticsSubCategory) : IAnalyticsCategory {

    override fun getSubCategory(): IAnalyticsSubCategory = subCategory

    class Login (
        subCategory: LoginLogoutAnalyticsSubCategory) : FoundationAnalyticsCategory(
        subCategory) {

        override fun getCategoryName(): String = "Login"

        sealed class LoginLogoutAnalyticsSubCategory : IAnalyticsSubCategory {
            /**
             * This when has no else branch, so adding another subcategory object will not compile
             * until it is given a name here.
             */
            override fun getSubCategoryName(): String =
                when(this) {
                    is BiometricLogin -> "Biometric login"
                    is AppPinLogin -> "App PIN Login"
                }
            data object BiometricLogin : LoginLogoutAnalyticsSubCategory()
            data object AppPinLogin : LoginLogoutAnalyticsSubCategory()
        }
    }

    class More(
        subCategory: MoreAnalyticsSubCategory) : FoundationAnalyticsCategory(
        subCategory) {

        override fun getCategoryName(): String = "More"

        sealed class MoreAnalyticsSubCategory : IAnalyticsSubCategory {
            override fun getSubCategoryName(): String =
                when(this) {
                    is More_ -> "More"
                    is Profile -> "Profile"
                    is PrivacyAndSecurity -> "Privacy and security"
                    is ManageTrustedDevices -> "Manage trusted devices"
                    is BranchLocator -> "Branch locator"
                }

            data object More_ : MoreAnalyticsSubCategory() {
                /**
                 * A data object's default toString would give "More_", so this override reports
                 * "More", the same text getSubCategoryName returns.
                 */
                override fun toString(): String = "More"
            }
            data object Profile : MoreAnalyticsSubCategory()
            data object PrivacyAndSecurity : MoreAnalyticsSubCategory()
            data object ManageTrustedDevices : MoreAnalyticsSubCategory()
            data object BranchLocator : MoreAnalyticsSubCategory()
        }
    }
}
