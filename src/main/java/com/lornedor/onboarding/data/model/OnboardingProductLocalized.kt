/*
 * Gson model of one locale's product text. Title and description are non-null types, while locale,
 * image URL and terms title and link may be null.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class OnboardingProductLocalized(
    @SerializedName("locale") val locale: String?,
    @SerializedName("product_title") val productTitle: String,
    @SerializedName("product_description") val productDescription: String,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("terms_and_condition_title") val documentationTitle: String?,
    @SerializedName("terms_and_condition_url") val documentationLink: String?
)
