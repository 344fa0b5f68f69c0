package com.lornedor.onboarding.data.api

import okhttp3.OkHttpClient

/**
 * The REST side the callback-based [OnboardingService] talks to.
 */
class RestClient {

    /**
     * A gateway: its base URL (without the "/api/v1/" suffix), the HTTP client to call it with,
     * and a source of access tokens. getToken reports either a token or the exception that
     * prevented one.
     */
    interface RestEndPoint {
        val restEndPoint: String

        fun getClient(): OkHttpClient?

        fun getToken(completion: (String?, Exception?) -> Unit)
    }
}
