/*
 * Manages push token registration and remembers its outcome in shared preferences. observe starts
 * registration only when no token is recorded as sent and a network client exists, fetching the
 * token from Huawei push on a background thread when the Huawei check passes, or from Firebase
 * otherwise, then posting it to the register endpoint. The endpoint's result is written back
 * through setEnabled and pushed to the caller's LiveData. Unregistration resets the flag the same
 * way, and a second preference records whether the notification-enable screen has been shown.
 */
package com.lornedor.foundation.common.router.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.controller.NotificationsServiceController;
import com.lornedor.foundation.common.hardware.HuaweiHelperKt;
import com.lornedor.foundation.common.router.entity.api.RegisterPushNotificationTokenEndpoint;
import com.lornedor.foundation.common.router.entity.api.UnregisterPushNotificationTokenEndpoint;
import com.lornedor.foundation.common.utils.SBSLogger;
import com.lornedor.foundation.data.dao.sharedpreferences.RepositoryPreferences;
import com.lornedor.foundation.data.dao.sharedpreferences.SharedPreferencesRepositoryImpl;
import com.lornedor.foundation.data.network.NetworkRepository;
import com.lornedor.foundation.data.network.client.NetworkClientManager;
import com.lornedor.foundation.data.network.entity.Resource;
import com.lornedor.foundation.data.network.entity.common.router.RegisterPushNotificationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * This class holds all methods and logic used for push notifications
 */
public class PushNotificationsController implements NotificationsServiceController {
    private NetworkRepository networkRepository;
    private RepositoryPreferences preferences;

    public PushNotificationsController(Context context) {
        preferences = new SharedPreferencesRepositoryImpl(context);
        networkRepository = new NetworkRepository();
    }

    @Override
    public void setEnabled(boolean sent) {
        // The stored flag means the token was sent, not that the user enabled notifications;
        // observe skips registration while it is true.
        preferences.put(sent, "KEY_FIREBASE_TOKEN_SENT_SBSFOUNDATION");
    }

    @Override
    public boolean isEnabled() {
        return (boolean) preferences.get("KEY_FIREBASE_TOKEN_SENT_SBSFOUNDATION", false);
    }

    @Override
    public void clear() {
        // Removing the key makes isEnabled fall back to false, so the next observe call registers
        // the token again.
        preferences.remove("KEY_FIREBASE_TOKEN_SENT_SBSFOUNDATION");
    }

    @Override
    public void observe(LifecycleOwner owner, MutableLiveData<Boolean> data) {
        // A null network client skips registration without touching the flag, so a later call can
        // retry.
        if (!isEnabled() && NetworkClientManager.getClient() != null) {
            if (HuaweiHelperKt.isHuawei()) {
                // A fresh single-thread executor is made per call and shut down by
                // fetchHuaweiToken once the fetch finishes.
                fetchHuaweiTokenAsync(owner, data, Executors.newSingleThreadExecutor());
            } else {
                fetchFirebaseToken(owner, data);
            }
        }
    }

    private void fetchFirebaseToken(LifecycleOwner owner, MutableLiveData<Boolean> data) {
        // Only a success listener is attached, so a failed Firebase token fetch leaves data
        // without a value.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(newToken -> registerAndroidToken(owner, data, newToken));
    }

    private void registerAndroidToken(LifecycleOwner owner, MutableLiveData<Boolean> data, String newToken) {
        registerToken(newToken, "android", owner, data);
    }

    void registerToken(String newToken, String type, LifecycleOwner owner, MutableLiveData<Boolean> data) {
        List<RegisterPushNotificationRequest> requests = new ArrayList<>();
        requests.add(new RegisterPushNotificationRequest(newToken, type));
        MutableLiveData<Resource<Response>> response = new MutableLiveData<>();
        networkRepository.fetchWithoutEvent(owner, new RegisterPushNotificationTokenEndpoint(requests), response, NetworkRepository.CACHE_POLICY.NO_CACHE);
        // observeForever needs no lifecycle owner; the observer removes itself after the first
        // change it receives.
        response.observeForever(createTokenObserver(data, response));
    }

    private Observer<Resource<Response>> createTokenObserver(MutableLiveData<Boolean> data, MutableLiveData<Resource<Response>> response) {
        return new Observer<Resource<Response>>() {
            @Override
            public void onChanged(Resource<Response> resource) {
                // Any resource carrying data counts as success; a null or data-less resource
                // records the token as not sent, so observe will try again.
                boolean success = resource != null && resource.getData() != null;

                setEnabled(success);
                data.setValue(success);

                response.removeObserver(this);
            }
        };
    }

    public boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private void fetchHuaweiTokenAsync(LifecycleOwner owner, MutableLiveData<Boolean> data, ExecutorService pool) {
        pool.execute(() -> fetchHuaweiToken(owner, data, pool));
    }

    private void fetchHuaweiToken(LifecycleOwner owner, MutableLiveData<Boolean> data, ExecutorService pool) {
        try {
            String appId = ApplicationConfiguration.getInstance().getAppVersion();
            String token = HmsInstanceId.getInstance(ApplicationConfiguration.getInstance().getContext()).getToken(appId, "HCM");
            // An empty token is dropped without a log; a non-empty one is posted to the main
            // looper because registration attaches an observer and sets LiveData values, which
            // LiveData requires on the main thread.
            if (!TextUtils.isEmpty(token)) {
                new Handler(Looper.getMainLooper()).post(() -> registerHuaweiToken(token, owner, data));
            }
        } catch (ApiException e) {
            SBSLogger.INSTANCE.error("HCM", "Get Token Failed", e);
        } finally {
            // The finally block shuts the per-call executor down whether the token was posted,
            // empty or failed with an API error.
            pool.shutdown();
        }
    }

    private void registerHuaweiToken(String newToken, LifecycleOwner owner, MutableLiveData<Boolean> data) {
        registerToken(newToken, "huawei", owner, data);
    }

    public void unregisterPushToken(MutableLiveData<Boolean> dataResult) {
        MutableLiveData<Resource<Response>> response = new MutableLiveData<>();
        networkRepository.fetchWithoutEvent(null, new UnregisterPushNotificationTokenEndpoint(null), response, NetworkRepository.CACHE_POLICY.NO_CACHE);
        response.observeForever(new Observer<Resource<Response>>() {
            @Override
            public void onChanged(Resource<Response> resource) {
                // A null resource is ignored and keeps the observer attached; any non-null result,
                // success or not, marks the token as not sent and reports false.
                if (resource != null) {
                    setEnabled(false);
                    if (dataResult != null) {
                        dataResult.setValue(false);
                    }

                    response.removeObserver(this);
                }
            }
        });
    }

    public boolean isNotificationEnableScreenShown() {
        // Stored under its own key, so clear does not reset it.
        return (boolean) preferences.get("KEY_NOTIFICATION_ENABLE_SCREEN_SHOWN", false);
    }

    public void markNotificationEnableScreenShown() {
        preferences.put(true, "KEY_NOTIFICATION_ENABLE_SCREEN_SHOWN");
    }
}
