/*
 * Name and value pair mapped by Gson; both fields are nullable, and the class is
 * Java-serializable.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CustomField(
        @SerializedName("name") val name: String?,
        @SerializedName("value") val value: String?) : Serializable
