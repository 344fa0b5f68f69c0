/*
 * Retrofit service interface: each method returns a Call that runs one HTTP request when executed
 * or enqueued. The OpenID configuration uses a fixed path relative to the base URL, while refresh
 * and logout take their full URL at call time through @Url.
 */
package com.lornedor.foundation.user.authentication.protocols;

import com.lornedor.foundation.common.controller.TokenController;
import com.lornedor.foundation.data.network.entity.auth.Credentials;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Interface used to describe API protocol with Retrofit
 */
public interface APIDefinition {

    @GET("/auth/realms/neo-customer/.well-known/openid-configuration")
    Call<TokenController.ApiEndpoints> getOpenIdConfiguration();

    /**
     * Sends the four fields form-url-encoded in a POST body and asks for the versioned JSON media
     * type.
     */
    @Headers("Accept: application/v2+json")
    @FormUrlEncoded
    @POST
    Call<Credentials> refreshToken(
            @Url String url,
            @Field("client_id") String clientId,
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken,
            @Field("customer_id") String customerId
    );

    /**
     * The response body is discarded as Void; the ID token goes as the id_token_hint query
     * parameter.
     */
    @GET
    Call<Void> logout(
            @Url String urlLogout,
            @Query("id_token_hint") String idToken
    );

    class Constants {
    }
}
