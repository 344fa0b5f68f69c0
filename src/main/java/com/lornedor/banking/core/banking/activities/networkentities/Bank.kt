/*
 * Gson-mapped bank identifier and its type, both nullable strings defaulting to null.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Bank (

    @SerializedName("id") val id: String? = null,
    @SerializedName("idType") val idType: String? = null
): Serializable
