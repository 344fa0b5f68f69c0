package com.lornedor.foundation.auth.controller.session;

import android.content.Context;
import android.os.Bundle;

import com.lornedor.foundation.SBSFoundation;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.controller.SessionController;
import com.lornedor.foundation.data.dao.sharedpreferences.RepositoryPreferences;
import com.lornedor.foundation.data.dao.sharedpreferences.SharedPreferencesRepositoryImpl;
import com.lornedor.foundation.data.network.client.NetworkClientManager;
import com.lornedor.foundation.data.network.entity.auth.BearerToken;

/**
 * the session controller implementation.
 */
public class SessionControllerImpl implements SessionController {
    private RepositoryPreferences preferences;
    private Bundle sessionBundle;

    /**
     * Instantiates a new session controller impl.
     *
     * @param context the context
     */
    public SessionControllerImpl(Context context) {
        // Each controller instance opens its own preferences repository.
        this.preferences = new SharedPreferencesRepositoryImpl(context);
    }

    /**
     * Takes expiresIn before idToken, the opposite order to saveSession, and always passes 1800 as
     * the third field.
     */
    private void storeSession(String accessToken, String refreshToken, Integer expiresIn, String idToken) {
        SBSFoundation.instance.getAuth().saveBearerToken(ApplicationConfiguration.getInstance().getContext(),
                new BearerToken(accessToken,
                        expiresIn,
                        1800,
                        refreshToken,
                        idToken));
    }

    /**
     * Gets the stored refresh token.
     *
     * @return the refresh token
     */
    @Override
    public String getUserId() {
        // Returns the stored refresh token, or null when none is saved.
        return (String) preferences.get("KEY_REFRESH_TOKEN", null);
    }

    /**
     * Restores the stored session if an access token exists.
     *
     * @return whether an access token is stored
     */
    @Override
    public boolean isLoggedIn() {
        String acessToken = (String) preferences.get("KEY_ACCESS_TOKEN", null);
        String refreshToken = (String) preferences.get("KEY_REFRESH_TOKEN", null);
        String idToken = (String) preferences.get("KEY_ID_TOKEN", null);

        // Only the access token decides the result. When it is present, it is pushed to
        // NetworkClientManager and the auth module, and the refresh and id tokens may still be
        // null.
        if (acessToken != null) {
            NetworkClientManager.setToken(acessToken);
            storeSession(acessToken, refreshToken, getExpiresIn(), idToken);
            return true;
        }

        return false;
    }

    /**
     * Gets session extras.
     *
     * @return the session extras
     */
    @Override
    public Bundle getExtras() {
        // Held only in memory; null until setExtras is called.
        return sessionBundle;
    }

    /**
     * Save session.
     *
     * @param accessToken     the access token
     * @param refreshToken    the refresh token
     * @param idToken         the id token
     * @param secondsToExpire the seconds to expire
     */
    @Override
    public void saveSession(String accessToken, String refreshToken, String idToken, Integer secondsToExpire) {
        // put takes the value first and the key second.
        preferences.put(accessToken, "KEY_ACCESS_TOKEN");
        preferences.put(refreshToken, "KEY_REFRESH_TOKEN");
        // Stored as an Integer, so getExpiresIn can read it back with an Integer cast.
        preferences.put(secondsToExpire, "KEY_EXPIRES_IN");
        preferences.put(idToken, "KEY_ID_TOKEN");

        NetworkClientManager.setToken(accessToken);
        storeSession(accessToken, refreshToken, secondsToExpire, idToken);

    }

    /**
     * Restores the stored session if an access token exists.
     *
     * @return the stored refresh token
     */
    @Override
    public String getRefreshToken() {

        // Returns the stored refresh token, with the same restore side effect as isLoggedIn.
        String acessToken = (String) preferences.get("KEY_ACCESS_TOKEN", null);
        String refreshToken = (String) preferences.get("KEY_REFRESH_TOKEN", null);
        String idToken = (String) preferences.get("KEY_ID_TOKEN", null);

        if (acessToken != null) {
            NetworkClientManager.setToken(acessToken);
            storeSession(acessToken, refreshToken, getExpiresIn(), idToken);
        }

        return refreshToken;
    }

    /**
     * Gets expires in.
     *
     * @return the expires in
     */
    @Override
    public Integer getExpiresIn() {
        return (Integer) preferences.get("KEY_EXPIRES_IN", null);
    }

    /**
     * Gets the stored access token.
     *
     * @return the access token
     */
    @Override
    public String getAccessToken() {
        return (String) preferences.get("KEY_ACCESS_TOKEN", null);
    }

    /**
     * Clear session.
     */
    @Override
    public void clearSession() {
        // The expiry and the friendly name are left in place.
        preferences.put(null, "KEY_ACCESS_TOKEN");
        preferences.put(null, "KEY_REFRESH_TOKEN");
        preferences.put(null, "KEY_ID_TOKEN");
        NetworkClientManager.setToken(null);
    }

    /**
     * Stores the friendly name.
     *
     * @param userId the friendly name
     */
    @Override
    public void setUserId(String userId) {
        preferences.put(userId, "KEY_FRIENDLY_NAME");
    }

    /**
     * Gets the stored id token.
     *
     * @return the id token
     */
    @Override
    public String getSessionId() {
        return (String) preferences.get("KEY_ID_TOKEN", null);
    }

    /**
     * Sets session extras.
     *
     * @param extras the extras
     */
    @Override
    public void setExtras(Bundle extras) {
        this.sessionBundle = extras;
    }


}
