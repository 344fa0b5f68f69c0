/*
 * One flow as mapped by Gson, holding an id, a label, an optional name and an optional list of
 * FlowStage entries.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Flows(
        @SerializedName("id") var id: String, @SerializedName("name") var name: String?,
        @SerializedName("label") var label: String, @SerializedName("stages") var stages: List<FlowStage>?
) : Serializable
