/*
 * Gson-mapped statement pointer with an id and a publicUrl, both optional and null by default.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class StatementReference(
    @SerializedName("id") val id: String? = null,
    @SerializedName("publicUrl") val publicUrl: String? = null
) : Serializable
