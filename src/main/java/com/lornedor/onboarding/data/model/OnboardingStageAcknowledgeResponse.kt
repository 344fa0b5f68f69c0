/*
 * Gson body of a stage acknowledgement; result and status stay null when absent.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class OnboardingStageAcknowledgeResponse(
    @SerializedName("result") val result: Boolean?,
    @SerializedName("status") val status: Int?
)
