/*
 * Holds the token set returned by an authentication call, mapped by Gson from the snake_case keys
 * on each field. Getters exist for the access, refresh and id tokens and the expiry, and expiresIn
 * is boxed, so an absent key stays null instead of becoming zero.
 */
package com.lornedor.foundation.data.network.entity.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Credentials resource class
 */

public class Credentials {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("token_type")
    @Expose
    private String tokenType;
    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;
    @SerializedName("expires_in")
    @Expose
    private Integer expiresIn;
    @SerializedName("id_token")
    @Expose
    private String idToken;

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
