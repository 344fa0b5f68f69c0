package com.lornedor.foundation.common.controller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Per init, a Retrofit instance must be supplied before any call objects are created.
 */
public interface TokenController {
    /**
     * Wrapper for defining grant types during token renewal flows.
     */
    enum GRANT_TYPE {
        /**
         * REFRESH_TOKEN is the only grant type defined here.
         */
        REFRESH_TOKEN
    }

    /**
     * Holder for the data fields containing end point locations for authentication end points.
     */
    class ApiEndpoints {
        @Expose
        @SerializedName("token_endpoint")
        public String tokenEndpoint;

        @Expose
        @SerializedName("end_session_endpoint")
        public String endSessionEndpoint;
    }

    /**
     * Sets the retrofit instance to be used to create service calls.
     *
     * @param retrofit the retrofit instance
     */
    void init(Retrofit retrofit);

    /**
     * Gets the API call object to receive the token.
     *
     * @return the call
     */
    Call createTokenCall();

    /**
     * Requests a token for the supplied username and password.
     *
     * @param username the username
     * @param password the password
     * @return the retrofit call
     */
    Call requestToken(String username, String password);

    /**
     * Refreshes the access token.
     *
     * @param refreshToken the refresh token to be used
     * @return the retrofit call
     */
    Call refreshToken(String refreshToken, String appName, String appVersion);
}
