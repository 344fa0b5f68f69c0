/*
 * Plain value holder for one localized product; besides the constructor fields it exposes
 * read-only aliases, so callers can use either name.
 */
package com.lornedor.onboarding.data.model

/**
 * A product in the user's locale, built by OnboardingProductDTO.toProduct.
 */
data class OnboardingProduct(
    val type: String,
    val productId: String,
    val productTitle: String,
    val productType: String,
    val productDescription: String,
    val productImageUrl: String?,
    val productCharacteristics: List<OnboardingProductCharacteristic>,
    val tcRequired: Boolean,
    val tcTitle: String,
    val tcLink: String,
) {
    /**
     * Each alias is a getter that only returns its backing field, e.g. isTermsAndConditionRequired
     * and termsAndConditionRequired both read tcRequired.
     */
    val uid: String get() = productId
    val productImage: String? get() = productImageUrl
    val characteristics: List<OnboardingProductCharacteristic> get() = productCharacteristics
    val termsAndConditionRequired: Boolean get() = tcRequired
    val isTermsAndConditionRequired: Boolean get() = tcRequired
    val termsAndConditionsTitle: String get() = tcTitle
    val termsAndConditionsLink: String get() = tcLink
}
