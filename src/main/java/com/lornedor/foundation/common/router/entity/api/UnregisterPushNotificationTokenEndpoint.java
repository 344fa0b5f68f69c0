/*
 * Removes the device's push notification token on the backend by sending an authenticated DELETE
 * with no body through a Retrofit proxy of the nested interface. Unlike registration, it reads
 * nothing from the constructor list and uses only the authorization header.
 */
package com.lornedor.foundation.common.router.entity.api;

import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.data.network.APIService;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public class UnregisterPushNotificationTokenEndpoint extends APIService {

    public UnregisterPushNotificationTokenEndpoint(List list) {
        super(list);
    }

    @Override
    public MutableLiveData createLegacyLiveData(Retrofit retrofit, final MutableLiveData data) {

        String authorization = getAuthorizationHeader();

        UnRegisterPushNotificationAPI service = retrofit
                .create(UnRegisterPushNotificationAPI.class);
        Call<ResponseBody> call = service.unregisterPushToken(authorization);
        // enqueue runs the request asynchronously, so data is returned before any response arrives
        // and is updated later by the callback.
        call.enqueue(createSimpleCallback(data));

        return data;
    }

    interface UnRegisterPushNotificationAPI {

        @DELETE("dbs/foundation/communications/v1/push_notification_token")
        @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
        Call<ResponseBody> unregisterPushToken(@Header("Authorization") String authorization);

    }

}
