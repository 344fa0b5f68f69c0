package com.lornedor.foundation.auth.controller;

import com.lornedor.foundation.SBSFoundation;
import com.lornedor.foundation.common.controller.SessionController;
import com.lornedor.foundation.common.controller.TokenController;
import com.lornedor.foundation.data.network.entity.auth.Credentials;

import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Response;

/**
 * the generic token interceptor implementation.
 */
public class RefreshTokenInterceptor implements Interceptor {
    private TokenController tokenController;
    private SessionController sessionController;
    private String endpoint;

    /**
     * Instantiates a new Token interceptor.
     *
     * @param sessionController the session controller
     * @param tokenController   the token controller
     * @param endpoint          the endpoint
     */
    public RefreshTokenInterceptor(SessionController sessionController, TokenController tokenController, String endpoint) {
        this.sessionController = sessionController;
        this.tokenController = tokenController;
        this.endpoint = endpoint;
    }

    /**
     * Refresh token retrofit2 . response.
     *
     * @param endpoint   the endpoint
     * @param refreshToken the refresh token
     * @param ciamClientId the ciam client id
     * @return the retrofit2 . response
     */
    private Response refreshTokens(String endpoint, String refreshToken, String ciamClientId) throws java.io.IOException {
        return tokenController.refreshToken(endpoint, refreshToken, ciamClientId).execute();
    }

    /**
     * Returns the body as UTF-8 text, or null when there is no response or no body.
     */
    private String readBody(okhttp3.Response response) throws java.io.IOException {
        if (response != null) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();
                // Reading from a clone leaves the bytes in buffer unconsumed.
                return buffer.clone().readString(Charset.forName("UTF-8"));
            }
        }

        return null;
    }

    /**
     * Retry a request using the original request and the new access token.
     *
     * @param newTokenI the new access token
     * @param chain     the chain of interceptors
     * @return the response to the original request sent with the new access token.
     */
    private okhttp3.Response retryWithToken(Chain chain, String newTokenI) throws java.io.IOException {
        Request originalRequest = chain.request();
        // Builds on the original request, so the method, URL and other headers are kept and only
        // the Bearer token changes.
        Request newRequest = originalRequest.newBuilder()
                .removeHeader("Authorization")
                .addHeader("Authorization", "Bearer " + newTokenI)
                .build();

        return chain.proceed(newRequest);
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
        Request request = chain.request();
        // The first attempt always goes out with the request exactly as given.
        okhttp3.Response response = chain.proceed(request);
        String body = readBody(response);

        // A refresh is tried only for a 401 with a readable body; any other response, including a
        // 401 without a body, is returned as is.
        if (body != null && response.code() == 401) {
            // Reinitialize endpoints first to ensure we have the latest token endpoint
            Call tokenCall = tokenController.createTokenCall();
            Response tokenResponse = tokenCall.execute();

            // The endpoint is updated only for a TokenManager and only on a successful response
            // with a body; otherwise the previous value stays.
            if (tokenController instanceof TokenManager && tokenResponse.isSuccessful() && tokenResponse.body() != null) {
                ((TokenManager) tokenController).setTokenEndpoint(
                    ((TokenController.ApiEndpoints) tokenResponse.body()).tokenEndpoint);
            }

            // Passes endpoint first, the stored refresh token from getUserId second, and the
            // customer_id auth property as the client id.
            Response refreshResponse = refreshTokens(
                    endpoint,
                    sessionController.getUserId(),
                    SBSFoundation.instance.getAuth().getProperty("customer_id"));

            // If the refresh fails, the original 401 response is returned unchanged.
            if (refreshResponse.isSuccessful() && refreshResponse.body() != null) {

                // The session is saved before the retry, so later requests also carry the new
                // token.
                sessionController.saveSession(((Credentials) refreshResponse.body()).getAccessToken(),
                        ((Credentials) refreshResponse.body()).getRefreshToken(),
                        ((Credentials) refreshResponse.body()).getIdToken(),
                        ((Credentials) refreshResponse.body()).getExpiresIn());

                response.close();
                response = retryWithToken(chain, ((Credentials) refreshResponse.body()).getAccessToken());
            }
        }

        return response;
    }
}
