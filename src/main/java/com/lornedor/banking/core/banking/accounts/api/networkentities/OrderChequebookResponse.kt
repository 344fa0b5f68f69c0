/*
 * Maps a JSON response through Gson field names into a nested tree. The top-level data object
 * holds attributes, id, links and type, and attributes carries a flow, a state and a steps block.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName

data class OrderChequebookResponse(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("attributes")
        val attributes: Attributes,
        @SerializedName("id")
        val id: String,
        @SerializedName("links")
        val links: Links,
        @SerializedName("type")
        val type: String
    ) {
        data class Attributes(
            @SerializedName("flow")
            val flow: String,
            @SerializedName("state")
            val state: String,
            @SerializedName("steps")
            val steps: Steps
        ) {
            data class Steps(
                @SerializedName("available_escalations")
                val availableEscalations: List<AvailableEscalation>,
                @SerializedName("required")
                val required: List<String?>?
            )

            data class AvailableEscalation(
                @SerializedName("push_otp")
                val pushOtp: String
            )
        }

        data class Links(
            @SerializedName("status")
            val status: String?
        )
    }
}
