package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * An offer as the products API returns it. sortOrder is set by the repository from the stage's
 * offer_order.
 */
@Suppress("PropertyName")
data class OnboardingOfferDTO(
    @SerializedName("id") val id: String,
    @SerializedName("uid") val uid: String,
    @SerializedName("terms_and_condition_required") val is_terms_and_condition_required: Boolean,
    @SerializedName("locale_specific_attributes") val localeSpecificAttributes: List<OnboardingOfferLocalized>,
    @SerializedName("sort_order") var sortOrder: Int = 0,
)
