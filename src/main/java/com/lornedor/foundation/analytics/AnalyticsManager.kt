package com.lornedor.foundation.analytics

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object AnalyticsManager : AnalyticsAdapter {
    private val adapters: MutableSet<AnalyticsAdapter> = mutableSetOf()

    /**
     * Adapters are visited in insertion order, so a later adapter's key overwrites an earlier
     * one's. Null results are skipped, and with no adapters the map is empty.
     */
    override suspend fun getAdditionalParametersForUrlRequest(): Map<String, String> {
        val analyticsIDs: MutableMap<String, String> = mutableMapOf()
        adapters.forEach {
            val ids = it.getAdditionalParametersForUrlRequest()
            ids?.let { analyticsIDs.putAll(ids) }
        }
        return analyticsIDs
    }

    override fun setUserProperty(name: String, value: String?) {
        adapters.forEach {
            it.setUserProperty(name, value)
        }
    }

    override fun logEvent(event: String, params: Bundle?) {
        adapters.forEach {
            it.logEvent(event, params)
        }
    }

    /**
     * Waits for the adapters (at most a second: where Play services are declared but absent, the
     * analytics ids never arrive) and gives the parameters they add to URL requests, else null.
     */
    suspend fun awaitReady(): Map<String, String>? =
        withContext(Dispatchers.IO) { withTimeoutOrNull(1000) { getAdditionalParametersForUrlRequest() } }

    /**
     * Adding the same adapter again has no effect, so it is never called twice per event.
     */
    fun addAdapter(service: AnalyticsAdapter) {
        adapters += service
    }

    fun trackEvent(analyticsEvent: AnalyticsEvent) {
        logEvent(analyticsEvent.getEventName().getEventName() ?: "", analyticsEvent.toBundle())
    }

    fun trackScreenView(screenName: String) {
        trackEvent(ScreenViewEvent(screenName = screenName))
    }
}
