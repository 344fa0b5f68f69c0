/*
 * Holds one alert attached to a term deposit, with Gson mapping each nullable JSON field by its
 * name.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api.networkentities

import com.google.gson.annotations.SerializedName

data class Alerts(
    @SerializedName("type") val type: String? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("label") val label: String? = null
)
