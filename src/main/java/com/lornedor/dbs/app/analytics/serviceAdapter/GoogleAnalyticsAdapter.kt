/*
 * Forwards user properties and events to Firebase Analytics and supplies Firebase identifiers to
 * attach to URL requests. The installation id is fetched asynchronously at construction and
 * cached, while the session and app-instance ids are fetched again on each call.
 */
package com.lornedor.dbs.app.analytics.serviceAdapter

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.lornedor.foundation.analytics.AnalyticsAdapter
import com.lornedor.foundation.common.utils.SBSLogger
import kotlinx.coroutines.tasks.await

class GoogleAnalyticsAdapter(application: Application) : AnalyticsAdapter {


    /**
     * Stays null until the installation-id task succeeds. If the task fails, it remains null and
     * the error is only logged.
     */
    private var installationId: String? = null
    private val firebaseAnalytics: FirebaseAnalytics

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(application)
        val firebaseInstallations = FirebaseInstallations.getInstance()
        firebaseInstallations.id.addOnCompleteListener{ task ->
            if (task.isSuccessful) {
                installationId = task.result
            } else {
                task.exception?.let { exception ->
                    SBSLogger.logException("GoogleAnalyticsAdapter", exception)
                }
            }
        }
    }

    override fun setUserProperty(
        name: String,
        value: String?
    ) {
        firebaseAnalytics.setUserProperty(name, value)
    }

    override suspend fun getAdditionalParametersForUrlRequest(): Map<String,String> {
        // await suspends until each Firebase task completes and throws if the task fails.
        val sessionId = firebaseAnalytics.sessionId.await()
        val instanceId = firebaseAnalytics.appInstanceId.await()
        // Any id that is still missing is sent as the literal string "null" rather than being left
        // out of the map.
        return mapOf(
            "platform" to "android",
            "firebase_installation_id" to (installationId ?: "null"),
            "ga_session_id" to (sessionId?.toString() ?: "null"),
            "app_instance_id" to (instanceId ?: "null"),
        )
    }

    override fun logEvent(event: String, params: Bundle?) {
        firebaseAnalytics.logEvent(event, params)
    }
    }
