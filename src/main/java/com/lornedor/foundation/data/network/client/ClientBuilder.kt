/*
 * Collects the settings of one network client inside the DSL and turns them into a NetworkClient
 * tagged with the id that the caller passes in.
 */
package com.lornedor.foundation.data.network.client

import android.content.Context
import com.github.jasminb.jsonapi.retrofit.JSONAPIConverterFactory
import com.lornedor.foundation.data.network.entity.client.NetworkClient
import okhttp3.Interceptor

@NetworkClientDslMarker
class ClientBuilder(
    var baseUrl: String? = null,
    var secure: Boolean = true,
    var context: Context? = null,
    var verifySsl: Boolean? = null,
    var interceptors: MutableList<Interceptor>? = mutableListOf(),
    var timeoutSeconds: Int? = 10,
    var converterFactory: JSONAPIConverterFactory = createConverterFactory((null)),
) {

    /**
     * Because verifySsl defaults to null, forceHttps stays true unless it is set to false. If they
     * are not set, the 10-second timeout and the empty interceptor list pass through unchanged.
     */
    fun build(networkClientManagerId: NetworkClientManager.CLIENT) = NetworkClient(
        server = baseUrl,
        // A secure client follows redirects; the client "without redirection" is built with
        // secure = false.
        forceHttps = verifySsl ?: true,
        httpRedirection = secure,
        interceptorList = interceptors,
        networkTimeoutInSeconds = timeoutSeconds,
        context = context,
        jsonApiConverter = converterFactory,
        id = networkClientManagerId
    )
}
