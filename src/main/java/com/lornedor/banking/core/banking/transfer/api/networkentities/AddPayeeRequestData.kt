/*
 * Gson-mapped body that pairs a type string with a map of attributes; the class is
 * Java-serializable.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AddPayeeRequestData(@SerializedName("type") val type: String,
                               @SerializedName("attributes") val attributes: HashMap<String, Any>) : Serializable
