package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * One locale's text for an offer.
 */
data class OnboardingOfferLocalized(
    @SerializedName("locale") val locale: String,
    @SerializedName("offer_title") val offerTitle: String,
    @SerializedName("offer_description") val offerDescription: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("terms_and_condition_title") val termsAndConditionTitle: String?,
    @SerializedName("terms_and_condition_url") val termsAndConditionUrl: String?,
)
