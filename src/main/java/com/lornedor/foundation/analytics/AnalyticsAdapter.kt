/*
 * The contract an analytics backend implements: it logs events, sets user properties and supplies
 * extra parameters for URL requests.
 */
package com.lornedor.foundation.analytics

import android.os.Bundle

interface AnalyticsAdapter {

    /**
     * Suspends; null means there are no extra parameters.
     */
    suspend fun getAdditionalParametersForUrlRequest(): Map<String, String>?

    fun logEvent(event: String, params: Bundle? = null)

    fun setUserProperty(name: String, value: String?)

}
