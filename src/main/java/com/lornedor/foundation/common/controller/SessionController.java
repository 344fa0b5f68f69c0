package com.lornedor.foundation.common.controller;

import android.os.Bundle;

/**
 * Controller of the state of the application session
 */
public interface SessionController {
    /**
     * Returns true if the user is connected
     */
    public boolean isLoggedIn();
    /**
     * Sets the application user connected
     */
    public void setUserId(String userId);

    /**
     * Gets the application user connected
     */
    public String getUserId();

    /**
     * Sets the application bundle extras
     */
    public void setExtras(Bundle extras);

    /**
     * Gets the application bundle extras
     */
    public Bundle getExtras();

    /**
     * Saves the session token information.
     */
    void saveSession(String accessToken, String refreshToken, String userId, Integer expiresIn);

    /**
     * Returns the session id.
     */
    public String getSessionId();

    /**
     * Returns the access token.
     */
    public String getAccessToken();

    /**
     * Returns the refresh token.
     */
    public String getRefreshToken();

    /**
     * Returns the expiration time.
     */
    public Integer getExpiresIn();

    /**
     * Clear the session token.
     */
    public void clearSession();
}
