/*
 * Gson maps a trusted-devices response onto these nested classes: a top-level data array of
 * records, each holding attributes, id, meta and type, all nullable since any key may be missing.
 */
package com.lornedor.foundation.data.network.entity.trustedDevice

import com.google.gson.annotations.SerializedName

data class ResponseTrustedDevices(@SerializedName("data") val data: List<Data>?) {
    /**
     * Only attributes and id are public; meta and type are private, so Gson fills them by
     * reflection but callers cannot read them.
     */
    data class Data(
        @SerializedName("attributes") val attributes: Attributes?,
        @SerializedName("id") val id: String?,
        @SerializedName("meta") private val meta: Meta?,
        @SerializedName("type") private val type: String?
    ) {
        /**
         * Only name and state are public; the private fields still count in equals, hashCode and
         * toString.
         */
        data class Attributes(
            @SerializedName("challenge") private val challenge: String?,
            @SerializedName("existing_keys") private val existingKeys: List<String?>?,
            @SerializedName("key_handle") private val keyHandle: String?,
            @SerializedName("last_failed_at") private val lastFailedAt: String?,
            @SerializedName("last_success_at") private val lastSuccessAt: String?,
            @SerializedName("name") val name: String?,
            @SerializedName("os") private val os: String?,
            @SerializedName("state") val state: String?,
            @SerializedName("successive_failures") private val successiveFailures: Int?,
            @SerializedName("verified_at") private val verifiedAt: String?
        )

        data class Meta(
            @SerializedName("format") private val format: String?,
            @SerializedName("length") private val length: Int?,
            @SerializedName("step") private val step: String?
        )
    }
}
