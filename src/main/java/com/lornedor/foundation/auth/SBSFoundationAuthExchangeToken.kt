/*
 * Turns a digital-access code and an external token into a session: it builds a token-exchange
 * query, runs the auth's exchange use case, and on success stores the bearer token and claims
 * before calling back with null. On error it calls back with the exception and leaves the session
 * as it was.
 */
package com.lornedor.foundation.auth

import com.lornedor.foundation.data.network.entity.auth.BearerToken

import com.lornedor.foundation.auth.domain.usecases.ExchangeTokenUseCaseRequestValue
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.json.JWTUtils
import com.lornedor.foundation.data.network.entity.auth.AccessTokenQueryFactory

internal class SBSFoundationAuthExchangeToken(private val auth: SBSFoundationAuth,private val digitalAccessCode: String, private val token: String, private val callback: (Exception?) -> Unit) {
    suspend fun execute() {

        val requestedValues = ExchangeTokenUseCaseRequestValue(AccessTokenQueryFactory.tokenExchangeQuery(digitalAccessCode, token))
        when (val result = auth.exchangeTokenUseCase.exchangeToken(requestedValues) as Result<BearerToken>) {
            is Result.Error -> callback(result.exception)
            is Result.Success -> {
                auth.setBearerToken(result.data)
                // Unlike a refresh, claims come from the access token rather than the id token,
                // and nothing is persisted through the session controller.
                val tokenClaims = result.data?.let { JWTUtils.decodeToken(it.accessToken) }
                auth.setTokenClaims(tokenClaims)
                callback(null)
            }
        }
    }
}
