package com.lornedor.foundation.data.network.client;

import com.lornedor.foundation.data.network.entity.client.NetworkClient;
import com.lornedor.foundation.data.network.interceptor.HeaderInterceptor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * NetworkClientManager class
 */

public class NetworkClientManager {
    /**
     * Read and written only through the synchronized accessors below, which share the class lock.
     */
    private static String token;

    /**
     * Available REST API client types
     */

    public enum CLIENT {
        API,
        AUTH,
        API_WITHOUT_REDIRECTION,
        API_CARDS
    }

    private static Retrofit apiRetrofit;
    private static Retrofit authRetrofit;
    private static Retrofit apiWithoutRedirectionRetrofit;
    private static Retrofit apiCardsRetrofit;
    /**
     * One slot per CLIENT value, indexed by ordinal. A new enum constant enlarges the array, but
     * it also needs a matching setClients argument and getRetrofit case.
     */
    private static NetworkClient[] clients = new NetworkClient[CLIENT.values().length];

    //region public methods
    public static synchronized String getToken() {
        return NetworkClientManager.token;
    }

    /**
     * The API client given to setClients, or null while none was set.
     */
    public static synchronized NetworkClient getClient() {
        return clients[CLIENT.API.ordinal()];
    }

    /**
     * Get the Retrofit with the default(API) credentials
     *
     * @return Retrofit REST API client
     */

    public static Retrofit getDefaultRetrofit() {
        return getRetrofit(CLIENT.API);
    }

    /**
     * Get the Retrofit with credentials for the provided CLIENT
     *
     * @return Retrofit REST API client
     */

    public static synchronized Retrofit getRetrofit(CLIENT client) {
        // Each client type keeps its own Retrofit, built lazily on first request from its clients
        // slot. AUTH, and any value not listed, falls to the default branch.
        switch (client) {
            case API:
                if (NetworkClientManager.apiRetrofit == null) {
                    NetworkClientManager.apiRetrofit = createRetrofit(CLIENT.API.ordinal());
                }

                return NetworkClientManager.apiRetrofit;

            case API_WITHOUT_REDIRECTION:
                if (NetworkClientManager.apiWithoutRedirectionRetrofit == null) {
                    NetworkClientManager.apiWithoutRedirectionRetrofit = createRetrofit(CLIENT.API_WITHOUT_REDIRECTION.ordinal());
                }


                return NetworkClientManager.apiWithoutRedirectionRetrofit;

            case API_CARDS:
                if (NetworkClientManager.apiCardsRetrofit == null) {
                    NetworkClientManager.apiCardsRetrofit = createRetrofit(CLIENT.API_CARDS.ordinal());
                }

                return NetworkClientManager.apiCardsRetrofit;

            default:
                if (NetworkClientManager.authRetrofit == null) {
                    NetworkClientManager.authRetrofit = createRetrofit(CLIENT.AUTH.ordinal());
                }

                return NetworkClientManager.authRetrofit;
        }
    }

    /**
     * The cached Retrofit instances are dropped first, so the next getRetrofit call rebuilds them
     * from the new clients instead of keeping the old configuration.
     */
    public static synchronized void setClients(NetworkClient client, NetworkClient authClient, NetworkClient clientWithoutRedirection, NetworkClient cardsClient) {
        NetworkClientManager.apiRetrofit = null;
        NetworkClientManager.apiWithoutRedirectionRetrofit = null;
        NetworkClientManager.authRetrofit = null;
        NetworkClientManager.apiCardsRetrofit = null;

        clients[CLIENT.API.ordinal()] = client;
        clients[CLIENT.AUTH.ordinal()] = authClient;
        clients[CLIENT.API_WITHOUT_REDIRECTION.ordinal()] = clientWithoutRedirection;
        clients[CLIENT.API_CARDS.ordinal()] = cardsClient;
    }
    //endregion

    //region private method

    /**
     * Create new Retrofit instance based on NetworkClient parameters (client)
     *
     * @param index index of client instance
     * @return a new created Retrofit instance
     */

    private static Retrofit createRetrofit(int index) {
        // Any failure while building is rethrown as UnsupportedOperationException with the
        // original message appended. This includes a null slot when setClients was never called.
        try {
            return new Retrofit.Builder()
                    .baseUrl(clients[index].getServer())
                    .addConverterFactory(clients[index].getJsonApiConverter())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(createOkHttpClient(clients[index].getHttpRedirection(), clients[index].getInterceptorList(), clients[index].getNetworkTimeoutInSeconds()))
                    .build();
        } catch (Throwable e) {
            throw new UnsupportedOperationException("You need to initialize first NetworkClientManager!" + e.getMessage());
        }
    }

    /**
     * Create new OkHttpClient instance
     *
     * @param httpRedirection   enable http redirection
     * @param interceptorList   list of interceptor to add to the OkHttp client
     * @param timeoutInSeconds  manage the connection timeout
     * @return a new created OkHttpClient instance
     */

    private static OkHttpClient createOkHttpClient(boolean httpRedirection, List interceptorList, int timeoutInSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // One flag and one timeout drive all of these settings, so they cannot differ per setting
        // without new NetworkClient fields.
        builder.followRedirects(httpRedirection)
                .followSslRedirects(httpRedirection)
                .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutInSeconds, TimeUnit.SECONDS);

        // build the okHttp client with headerInterceptor
        builder.addInterceptor(new HeaderInterceptor());

        // A null list and null entries are skipped. Any other entry must be an Interceptor, or the
        // cast throws ClassCastException.
        if (interceptorList != null) {
            for (Object it : interceptorList) {
                if (it != null) {
                    builder.addInterceptor((Interceptor) it);
                }
            }
        }

        return builder.build();
    }
    //endregion

    public static synchronized void setToken(String token) {
        NetworkClientManager.token = token;
    }
}
