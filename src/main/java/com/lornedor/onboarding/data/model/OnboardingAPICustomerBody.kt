package com.lornedor.onboarding.data.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * data class to hold the api call body for onboarding customer
 */
data class OnboardingAPICustomerBody(
    /**
     * js: type
     */
    @SerializedName("type")
    val type: String,
    /**
     * js: attributes
     */
    @SerializedName("attributes")
    val attributes: OnboardingCustomerStageData,
    /**
     * js: meta
     */
    @SerializedName("meta")
    val meta: JsonObject,
)
