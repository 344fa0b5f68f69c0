// Stand-in for com.huawei.hms.push.HmsMessageService (Huawei HMS Core push SDK, which no Maven
// registry serves). Only the members the project overrides. A message or token is handed to the
// service by calling these methods (the run does it; there is no push server).
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
        Log.w("HmsMessageService", "token error", e);
    }
}
