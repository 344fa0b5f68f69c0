package com.lornedor.foundation.auth

import com.lornedor.foundation.data.network.entity.auth.BearerToken

import com.lornedor.foundation.auth.domain.usecases.GetClientTokenUseCaseRequestValue
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.auth.AccessTokenQueryFactory

/**
 * Fetches a client-credentials token through the auth's client-token use case and hands back only
 * its access token, or null with the error; the result is never stored on the auth, so the user
 * session is unchanged.
 */
internal class SBSFoundationAuthGetClientToken(private val auth: SBSFoundationAuth, private val callback: (String?, Exception?) -> Unit) {
    suspend fun execute() {
        val requestedValues = GetClientTokenUseCaseRequestValue(AccessTokenQueryFactory.clientCredentialsQuery())
        when (val result = auth.getClientTokenUseCase.getClientToken(requestedValues) as Result<BearerToken>) {
            is Result.Error -> callback(null, result.exception)
            is Result.Success -> {
                // A success carrying no data calls back with null for both token and error.
                callback(result.data?.accessToken, null)
            }
        }
    }
}
