/*
 * One stage of a flow as mapped by Gson: id and label are declared non-null, while name may be
 * null.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FlowStage(
        @SerializedName("id") var id: String, @SerializedName("name") var name: String?,
        @SerializedName("label") var label: String
) : Serializable
