package com.lornedor.foundation.auth.controller;

import com.lornedor.foundation.common.controller.TokenController;
import com.lornedor.foundation.user.authentication.protocols.APIDefinition;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * the token manager contains the required method to request a token and refresh them.
 */
public class TokenManager implements TokenController {
    protected Retrofit retrofit;

    /**
     * Empty until setTokenEndpoint runs; refreshToken sends whatever value is current.
     */
    private String tokenEndpoint = "";

    public TokenManager() {
    }

    private Call buildApiCall() {
        return retrofit.create(APIDefinition.class)
                .getOpenIdConfiguration();
    }

    @Override
    public Call createTokenCall() {
        return buildApiCall();
    }

    /**
     * Request for a new token.
     *
     * @param username
     * @param password
     * @return the call to the server.
     */
    @Override
    public Call requestToken(String username, String password) {
        // Builds the logout call of APIDefinition with the given username and password.
        return retrofit.create(APIDefinition.class).logout(username, password);
    }

    /**
     * Refresh the token using the refresh Token.
     *
     * @param refreshToken the user's refresh token
     * @param ciamClientId the client id
     * @return the call to the server.
     */
    @Override
    public Call refreshToken(String grantType, String refreshToken, String ciamClientId) {
        // The grant type is the lower-cased enum name, so REFRESH_TOKEN becomes "refresh_token";
        // the grantType parameter is sent just before it.
        return retrofit.create(APIDefinition.class)
                .refreshToken(tokenEndpoint, grantType, TokenController.GRANT_TYPE.REFRESH_TOKEN.name().toLowerCase(), refreshToken, ciamClientId);
    }

    /**
     * Initialize the controller's retrofit attribute.
     *
     * @param retrofit
     */
    @Override
    public void init(Retrofit retrofit) {
        // Must run before any call is built, since retrofit is null until then.
        this.retrofit = retrofit;
    }

    /**
     * Set the token endpoint after fetching it from OpenID configuration
     * @param tokenEndpoint the endpoint URL
     */
    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }
}
