/*
 * Serializable account reference with a nullable id and id type, read through Gson field names.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Account(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("idType")
    var idType: String? = null
) : Serializable
