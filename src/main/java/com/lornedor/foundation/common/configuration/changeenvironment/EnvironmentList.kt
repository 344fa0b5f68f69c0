/*
 * Gson shape of the environment JSON, plus two runtime-only fields marking the selected and
 * default entries. Environment derives every service address by putting a scheme and subdomain in
 * front of hostBaseUrl or cdnBaseUrl.
 */
package com.lornedor.foundation.common.configuration.changeenvironment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EnvironmentList {
    /**
     * Filled reflectively by Gson; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("dbs_namespace_info")
    lateinit var environments: List<Environment>
    /**
     * Set by NamespaceConfig.resolveEnvironments; defaultEnvironment is set by the adapter on a
     * tap.
     */
    var selectedEnvironment: Environment? = null
    var defaultEnvironment: Environment? = null

    data class Environment(
        @SerializedName("dbs_namespace")
        var displayName: String,
        @SerializedName("host_base_url")
        private var hostBaseUrl: String,
        @SerializedName("cdn_s3_base_url")
        private var cdnBaseUrl: String,
        // Optional hosts of the outside services; null means their built-in addresses.
        @SerializedName("places_base_url")
        val placesBaseUrl: String? = null,
        @SerializedName("bill_payment_base_url")
        val billPaymentBaseUrl: String? = null,
        @SerializedName("receipt_base_url")
        val receiptBaseUrl: String? = null
    ) : Serializable
    {
        val idpUrl: String get() = "https://idp.$hostBaseUrl"
        val idpBaseUrl: String get() = "$idpUrl/"
        val apiUrl: String get() = "https://api.$hostBaseUrl"
        val cdnUrl: String get() = "https://$cdnBaseUrl"
        // Same value as apiUrl; resolveEnvironments matches the app's configured environment name
        // against this property.
        val apiBaseUrl: String get() = "https://api.$hostBaseUrl"
        val shuftiVerificationUrl: String get() = "https://api.$hostBaseUrl/dbs/onboarding/shufti-connector/v1/id_legitimation/verification_response"
        val wwwUrl: String get() = "https://www.$hostBaseUrl"
    }
}
