package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * A customer stage response: {"data": {"type", "attributes", "meta"}}.
 */
data class OnboardingAPICustomerData(
    @SerializedName("data")
    val body: OnboardingAPICustomerBody,
) {
    val data: OnboardingAPICustomerBody
        get() = body
}
