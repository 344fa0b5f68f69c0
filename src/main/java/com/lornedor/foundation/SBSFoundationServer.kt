package com.lornedor.foundation

import com.lornedor.foundation.common.network.withTrailingSlash

class SBSFoundationServer(apiGateway: String, SBSFoundationUserServer: SBSFoundationUserServer) {

    private val userServer: SBSFoundationUserServer = SBSFoundationUserServer

    private val apiBaseUrl: String

    fun getApiBaseUrl(): String {
        return apiBaseUrl
    }

    fun getUserServer(): SBSFoundationUserServer {
        return userServer
    }

    init {
        // Normalized to end with a slash so paths can be appended to it directly.
        this.apiBaseUrl = apiGateway.withTrailingSlash()
    }
}
