/*
 * Holds a single self link mapped from "self", which stays null when absent.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Links(
        @SerializedName("self") var self: String? = null
) : Serializable
