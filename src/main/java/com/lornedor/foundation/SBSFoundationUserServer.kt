package com.lornedor.foundation

import com.lornedor.foundation.servicelocators.SBSFoundationAuthServiceLocator

/**
 * Equality and hashCode, which come with the data class, include the private fields too.
 */
data class SBSFoundationUserServer(
        private val baseURL: String,
        private val realm: String,
        val clientId: String,
        private val redirectUriScheme: String) {

    val realmUrl: String
        get() = "${baseURL}auth/realms/${realm}/"

    val authServiceEndpoint: String
        get() = SBSFoundationAuthServiceLocator.urlProcessor().extractHost(baseURL)

    /**
     * The OpenID Connect issuer: the realm's URL without the trailing slash.
     */
    val issuer: String
        get() = "${baseURL}auth/realms/${realm}"

    val redirectUri: String
        get() = "$redirectUriScheme://login"

    val openIdConfigurationUrl: String
        get() = "${baseURL}auth/realms/${realm}/.well-known/openid-configuration"

}
