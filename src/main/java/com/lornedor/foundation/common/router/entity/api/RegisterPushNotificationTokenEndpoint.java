/*
 * Registers the device's push notification token with the backend. The request object comes from
 * the parameter list given at construction, and createLegacyLiveData sends it as an authenticated
 * POST through a Retrofit proxy of the nested interface. The call runs asynchronously, so the
 * method returns the caller's own LiveData right away and the callback fills it later.
 */
package com.lornedor.foundation.common.router.entity.api;

import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.data.network.APIService;
import com.lornedor.foundation.data.network.entity.common.router.RegisterPushNotificationRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class RegisterPushNotificationTokenEndpoint extends APIService {

    public RegisterPushNotificationTokenEndpoint(List list) {
        super(list);
    }

    @Override
    public MutableLiveData createLegacyLiveData(Retrofit retrofit, final MutableLiveData data) {

        String authorization = getAuthorizationHeader();

        // The PARAM ordinal is the index into endpoints, so REGISTER_PUSH_NOTIFICATION_REQUEST
        // (ordinal 0) expects the request as the first element; an object of another type there
        // fails the cast.
        RegisterPushNotificationRequest registerPushNotificationRequest =
                (RegisterPushNotificationRequest) endpoints.get(PARAM.REGISTER_PUSH_NOTIFICATION_REQUEST.ordinal());
        RegisterPushNotificationAPI service = retrofit
                .create(RegisterPushNotificationAPI.class);
        Call<ResponseBody> call = service.registerPushToken(authorization, registerPushNotificationRequest);
        call.enqueue(createSimpleCallback(data));

        return data;
    }

    enum PARAM {
        REGISTER_PUSH_NOTIFICATION_REQUEST
    }

    interface RegisterPushNotificationAPI {

        @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
        @POST("dbs/foundation/communications/v1/push_notification_token")
        Call<ResponseBody> registerPushToken(@Header("Authorization") String authorization,
                                             @Body RegisterPushNotificationRequest request);

    }

}
