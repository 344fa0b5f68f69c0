/*
 * Holds an access token and its expires_in value; only the token can be read from outside.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

class OnboardingIdLegitAccessToken(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("expires_in") private val expiresIn: Int? = null
) {
}
