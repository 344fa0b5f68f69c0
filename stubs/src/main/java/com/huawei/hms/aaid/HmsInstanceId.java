// Stand-in for com.huawei.hms.aaid.HmsInstanceId (Huawei HMS Core push SDK, which no Maven registry
// serves). Only the members the project calls. The push token is held locally: made once per app id
// and scope, kept in the app's private preferences, and returned unchanged afterwards.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.security.SecureRandom;

public class HmsInstanceId {

    /** HMS status code for a missing or invalid argument. */
    private static final int ERROR_ARGUMENTS_INVALID = 907135000;

    private static final String PREFERENCES = "hms_instance_id";

    private final SharedPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new ApiException(ERROR_ARGUMENTS_INVALID, "appId and scope are required");
        }
        String key = "token." + appId + "." + scope;
        synchronized (HmsInstanceId.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = newToken();
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }
}
