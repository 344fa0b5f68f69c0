package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * product details for a single locale
 */
data class LocaleSpecificAttributes(
    /**
     * js: product_title
     */
    @SerializedName("product_title")
    val productTitle: String? = null,
    /**
     * js: product_description
     */
    @SerializedName("product_description")
    val productDescription: String? = null,
    /**
     * js: image_url
     */
    @SerializedName("image_url")
    val imageUrl: String? = null,
    /**
     * js: locale
     */
    @SerializedName("locale")
    val locale: String? = null,
    /**
     * js: terms_and_condition_title
     */
    @SerializedName("terms_and_condition_title")
    val termsAndConditionTitle: String? = null,
    /**
     * js: terms_and_condition_url
     */
    @SerializedName("terms_and_condition_url")
    val termsAndConditionUrl: String? = null,
)
