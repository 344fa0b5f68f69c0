package com.lornedor.onboarding.servicelocators

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.UnauthorizedException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/*
This class is used internally in the library in order to authenticate all outgoing server requests
 */
class SBSOnboardingAuthenticator(private val dispatcher: CoroutineDispatcher) : Authenticator {

    /**
     * The declared return type is non-null, so a failed token fetch cannot yield null here and has
     * to throw below.
     */
    override fun authenticate(route: Route?, response: Response): Request {
        // Blocks the OkHttp thread while a fresh access token is fetched on the dispatcher
        val newTokenFetched = runBlocking {
            withContext(dispatcher) {
                SBSFoundation.instance.getAuth()
                    .getAccessTokenResult().let {
                        // Every non-success result becomes null, so any token failure ends in
                        // UnauthorizedException instead of a retried request.
                        if (it is Result.Success) {
                            it.data?.accessToken
                        } else null
                    }
            }
        }

        if (newTokenFetched != null) {
            return response.request.newBuilder()
                .header("Authorization", "Bearer $newTokenFetched")
                .build()
        }

        throw UnauthorizedException()
    }

    companion object
}
