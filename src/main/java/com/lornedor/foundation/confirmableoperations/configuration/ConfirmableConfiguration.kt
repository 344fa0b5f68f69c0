/*
 * Keeps a map from each confirmable Endpoint to a pair of URL path (first) and versioned
 * content-type header (second), filled with six defaults on construction. One shared default
 * instance backs the endpointUrl and endpointHeader extension properties. Entries added or
 * replaced through getInstance().addEndpoint therefore change what every later lookup returns.
 * Looking up an endpoint with no entry makes getValue throw NoSuchElementException.
 */
package com.lornedor.foundation.confirmableoperations.configuration

import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint

import java.util.EnumMap
import kotlin.collections.getValue

/**
 * A map passed in still receives the six defaults in init, which overwrite any of its entries for
 * the same endpoints.
 */
class ConfirmableConfiguration(
    val endpoints: EnumMap<Endpoint, Pair<String, String>> = EnumMap(Endpoint::class.java)
) {

    init {
        addEndpoint(
            //Confirmable action, it needs version 2 of the json header
            EndpointConfig(
                Endpoint.CONFIRMABLE_ACTION,
                "dbs/foundation/confirmables/v1/actions",
                "application/vnd.fidor.de; version=2,text/json"
            )
        )
        // UPLOAD_PUBLIC_KEY and OBTAIN_PUSH_OTP below share the same path and header, so only the
        // Endpoint key tells them apart here.
        addEndpoint(
            //Upload public key
            EndpointConfig(
                Endpoint.UPLOAD_PUBLIC_KEY,
                "dbs/foundation/confirmables/v1/devices/push-otp",
                "application/vnd.fidor.de; version=1,text/json"
            )
        )

        addEndpoint(
            //Obtain push otp
            EndpointConfig(
                Endpoint.OBTAIN_PUSH_OTP,
                "dbs/foundation/confirmables/v1/devices/push-otp",
                "application/vnd.fidor.de; version=1,text/json"
            )
        )

        addEndpoint(
            //Remove confirmation device
            EndpointConfig(
                Endpoint.REMOVE_CONFIRMATION_DEVICE,
                "dbs/foundation/confirmables/v1/devices",
                "application/vnd.fidor.de; version=1,text/json"
            )
        )

        // This entry and VALIDATE_KEYS keep a %s placeholder in the path. The caller has to fill
        // it, for example with String.format, before the URL is used.
        addEndpoint(
            //Enable device
            EndpointConfig(
                Endpoint.ENABLE_DEVICE,
                "dbs/foundation/confirmables/v1/devices/%s/enable",
                "application/vnd.fidor.de; version=1,text/json"
            )
        )

        addEndpoint(
            //Validate keys
            EndpointConfig(
                Endpoint.VALIDATE_KEYS,
                "dbs/foundation/confirmables/v1/devices/%s/pk-verification",
                "application/vnd.fidor.de; version=1,text/json"
            )
        )
    }

    fun addEndpoint(endpointConfig: EndpointConfig): Pair<String, String>? {
        // put replaces any existing pair for the endpoint and returns the replaced pair, or null
        // when the endpoint was new.
        return endpoints.put(endpointConfig.endpoint, Pair(endpointConfig.url, endpointConfig.headerVerion))
    }

    companion object {
        private val defaultInstance = ConfirmableConfiguration()
        fun getInstance(): ConfirmableConfiguration {
            return defaultInstance
        }
    }

}

/**
 * Extensions to get endpoint url and its corresponding header version
 */

/**
 * Retrieve endpoint header version
 */
val Endpoint.endpointHeader: String
    get() = ConfirmableConfiguration.getInstance().endpoints.getValue(this).second


/**
 * Retrieve endpoint url
 */
val Endpoint.endpointUrl: String
    get() = ConfirmableConfiguration.getInstance().endpoints.getValue(this).first
