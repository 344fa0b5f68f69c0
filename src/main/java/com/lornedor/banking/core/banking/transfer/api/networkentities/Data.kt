/*
 * Mutable id and type pair for Gson; both default to null, so it can be built without arguments.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Data(
        @SerializedName("id") var id: String? = null,
        @SerializedName("type") var type: String? = null) : Serializable
