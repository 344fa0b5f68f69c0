/*
 * Implements the auth repository by calling remote services through safeApiCall on an IO
 * dispatcher, wrapping each outcome in a Result. The client id given at construction is attached
 * to every AuthService call. Token exchange and refresh first check their required query fields
 * and return Result.Error(null) without any network call when one is missing.
 */
package com.lornedor.foundation.auth.data.repositories

import com.google.gson.JsonObject
import com.lornedor.foundation.auth.data.repositories.source.remote.AuthGatewayService
import com.lornedor.foundation.auth.data.repositories.source.remote.AuthService
import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationAuthRepository
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.safeApiCall
import com.lornedor.foundation.data.network.entity.auth.AccessTokenQuery
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import com.lornedor.foundation.data.network.entity.auth.LogoutUserQuery
import com.lornedor.foundation.data.network.entity.auth.PostLoginLocaleRequestParameters
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import retrofit2.Response

internal class DefaultSBSFoundationAuthRepository(
    private val clientId: String,
    private val authService: AuthService,
    private val authGatewayService: AuthGatewayService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SBSFoundationAuthRepository {

    override suspend fun updatePostLoginLocale(
        accessToken: String,
        parameters: PostLoginLocaleRequestParameters,
    ): Result<JsonObject> =
        safeApiCall(ioDispatcher) {
            // The locale is sent as a one-entry map body, the uuid identifies the customer, and
            // the raw access token is prefixed with the Bearer scheme for the authorization value.
            authGatewayService.updateCustomerLocale(
                uuid = parameters.uuid,
                requestBody = mapOf("locale" to parameters.locale),
                authorization = "Bearer $accessToken",
            )
        }

    override suspend fun logoutUser(query: LogoutUserQuery): Result<Response<Unit>> =
        safeApiCall(ioDispatcher) {
            authService.logout(
                token = query.token,
                refreshToken = query.refreshToken,
                clientId = clientId,
            )
        }

    override suspend fun getClientToken(query: AccessTokenQuery): Result<BearerToken> =
        safeApiCall(ioDispatcher) {
            authService.fetchClientToken(
                clientId = clientId,
                grantType = query.grantType,
            )
        }

    override suspend fun exchangeToken(query: AccessTokenQuery): Result<BearerToken> {
        // Both subject fields must be non-null; for example, a query with a subject token but no
        // issuer yields Result.Error(null) and no request is made.
        return if (query.subjectIssuer != null && query.subjectToken != null) {
            safeApiCall(ioDispatcher) {
                // The subject token type is always sent as the access-token type URN defined by
                // the OAuth token exchange standard.
                authService.exchangeToken(
                    clientId = clientId,
                    grantType = query.grantType,
                    subjectTokenType = "urn:ietf:params:oauth:token-type:access_token",
                    subjectIssuer = query.subjectIssuer,
                    subjectToken = query.subjectToken,
                )
            }
        } else {
            Result.Error(null)
        }
    }

    override suspend fun refreshToken(query: AccessTokenQuery): Result<BearerToken> {
        // A refresh needs both the refresh token and the customer id; if either is missing, this
        // returns Result.Error(null) without calling the service.
        return if (query.refreshToken != null && query.customerId != null) {
            safeApiCall(ioDispatcher) {
                authService.refreshAccessToken(
                    refreshToken = query.refreshToken,
                    clientId = clientId,
                    grantType = query.grantType,
                    customerId = query.customerId,
                )
            }
        } else {
            Result.Error(null)
        }
    }
}
