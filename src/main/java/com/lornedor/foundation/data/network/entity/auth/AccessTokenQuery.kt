/*
 * Holds one token request's parameters: only grantType is required, and every other field defaults
 * to null so each grant sets just its own.
 */
package com.lornedor.foundation.data.network.entity.auth

/**
 * Silences the hint that private properties like code, username and password could be plain
 * parameters.
 */
@Suppress("CanBeParameter")
class AccessTokenQuery(val grantType: String,
                        private val code: String? = null,
                       val subjectIssuer: String? = null,
                       val subjectToken: String? = null,
                       val refreshToken: String? = null,
                        private val username: String? = null,
                        private val password: String? = null,
                       val customerId: String? = null)
