/*
 * Gson envelope holding a boolean result flag and a list of account product instances.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class AccountProductInstanceResponse(
    @SerializedName("result") val result: Boolean,
    @SerializedName("data") val data: List<AccountProductInstance>
)
