/*
 * Gson-mapped attribute block of a confirmable operation, reached through Data.attributes. Every
 * field is nullable and starts as null, so a key absent from the JSON stays null. @Expose matters
 * only when Gson is set to exclude fields lacking it.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.GenericConfirmable
import java.io.Serializable

class Attributes : Serializable {
    @SerializedName("auth_code")
    @Expose
    var authCode: String? = null

    /**
     * Timestamps stay raw strings, and no parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("expires_at")
    @Expose
    var expiresAt: String? = null

    @SerializedName("failure_reason")
    @Expose
    var failureReason: FailureReason? = null

    @SerializedName("flow")
    @Expose
    var flow: String? = null

    @SerializedName("kind")
    @Expose
    var kind: String? = null

    @SerializedName("payload")
    @Expose
    var payload: GenericConfirmable.Payload? = null

    /**
     * Int? keeps an absent count as null rather than 0.
     */
    @SerializedName("refresh_count")
    @Expose
    var refreshCount: Int? = null

    @SerializedName("refresh_limit")
    @Expose
    var refreshLimit: Int? = null

    @SerializedName("state")
    @Expose
    var state: String? = null

    @SerializedName("steps")
    @Expose
    var steps: Steps? = null
}
