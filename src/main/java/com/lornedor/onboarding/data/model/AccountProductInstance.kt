/*
 * Gson model of one account product item: a nullable id, a type and nested attributes.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class AccountProductInstance(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String,
    @SerializedName("attributes") val attributes: AccountProductInstanceAttributes
)
