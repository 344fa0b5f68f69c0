/*
 * Gson-mapped remittance type and free-text description, both nullable, defaulting to null, and
 * Java-Serializable.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Remittance (
    @SerializedName("type") val type: String? = null,
    @SerializedName("description") val description: String? = null
): Serializable
