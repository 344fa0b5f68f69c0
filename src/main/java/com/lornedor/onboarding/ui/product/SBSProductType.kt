package com.lornedor.onboarding.ui.product

/**
 * The type of the product.
 *
 * @param value the value of the [SBSProductType].
 * @see SBSOnboardingProductViewModel
 */
enum class SBSProductType(private val value: String) {
    CARDS("cards"),
    ACCOUNT("accounts");

    fun getValue(): String {
        return value
    }

    companion object {
        /**
         * Matching is exact and case-sensitive. Unknown values return null.
         */
        fun findByValue(productType: String): SBSProductType? {
            return values().find { it.getValue() == productType }
        }
    }
}
