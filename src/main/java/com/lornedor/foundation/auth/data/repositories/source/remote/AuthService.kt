/*
 * Retrofit interface for an OpenID Connect server. Three suspending calls post form-encoded fields
 * to the token endpoint and parse a BearerToken: refresh, token exchange and client token. A
 * fourth posts a refresh token to the logout endpoint with the caller's Authorization header.
 */
package com.lornedor.foundation.auth.data.repositories.source.remote

import com.lornedor.foundation.data.network.entity.auth.BearerToken

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthService {

    /**
     * All three token calls share this path, so the grant_type value the caller passes decides
     * which grant the server runs. A wrong grant_type reaches the same endpoint and fails only on
     * the server side.
     */
    @FormUrlEncoded
    @POST("protocol/openid-connect/token")
    suspend fun refreshAccessToken(
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("customer_id") customerId: String
    ): BearerToken?

    @FormUrlEncoded
    @POST("protocol/openid-connect/token")
    suspend fun exchangeToken(
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("subject_token_type") subjectTokenType: String,
        @Field("subject_issuer") subjectIssuer: String,
        @Field("subject_token") subjectToken: String
    ): BearerToken?

    @FormUrlEncoded
    @POST("protocol/openid-connect/token")
    suspend fun fetchClientToken(
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String
    ): BearerToken?

    @FormUrlEncoded
    @POST("protocol/openid-connect/logout")
    suspend fun logout(
        @Header("Authorization") token: String,
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String
    ): Response<Unit>?
}
