/*
 * Holds a product's attributes as Gson reads them from JSON, each field bound to its snake_case
 * key by @SerializedName.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a missing key can leave one of these non-null properties
 * null.
 */
data class OnboardingProductAttributesDTO(
    @SerializedName("product_id") val productId: String,
    @SerializedName("product_type") val productType: String,
    @SerializedName("terms_and_condition_required") val isTermsAndConditionRequired: Boolean,
    @SerializedName("locale_specific_attributes") val localeSpecificAttributes: List<OnboardingProductLocalized>,
    @SerializedName("product_characteristics") val productCharacteristics: List<OnboardingProductCharacteristicDTO>,
)
