/*
 * Holds the API gateway address, normalized once at construction with withTrailingSlash, together
 * with the user server. apiBaseUrl, gatewayUrl, baseUrl, getBaseUrl and getUrl all return the same
 * stored string, and authConfig and getUserServer return the same user server.
 */
package com.lornedor.foundation

import com.lornedor.foundation.common.network.withTrailingSlash

class SBSFoundationServer(apiGateway: String, userServer: SBSFoundationUserServer) {

    private val userServer: SBSFoundationUserServer = userServer

    private val apiBaseUrl: String

    fun getApiBaseUrl(): String {
        return apiBaseUrl
    }

    fun getUserServer(): SBSFoundationUserServer {
        return userServer
    }

    /**
     * The identity provider the app signs in with.
     */
    val authConfig: SBSFoundationUserServer
        get() = userServer

    /**
     * The API gateway, ending with a slash.
     */
    val gatewayUrl: String
        get() = apiBaseUrl

    val baseUrl: String
        /**
         * Renamed because getBaseUrl() below would otherwise have the same JVM signature.
         */
        @JvmName("baseUrl") get() = apiBaseUrl

    fun getBaseUrl(): String = apiBaseUrl

    fun getUrl(): String = apiBaseUrl

    init {
        this.apiBaseUrl = apiGateway.withTrailingSlash()
    }
}
