/*
 * Runs app-wide work each time any activity resumes. It starts a force-update check bound to that
 * activity, then asks SBSFoundation's remote config manager for every feature flag in
 * FeatureFlagsImplementation.FEATURE_IDENTIFIERS. Each answer comes back through a callback that
 * either stores the value in the shared ApplicationConfiguration flags or logs the error. The
 * other lifecycle callbacks do nothing.
 */
package com.lornedor.dbs.app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.lornedor.banking.core.configuration.feature.FeatureFlagsImplementation
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.feature.FeatureFlags
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.update.ForceUpdateApp
import java.lang.ref.WeakReference

class LifecycleCallback : Application.ActivityLifecycleCallbacks {

    /**
     * Fetches are independent and may complete in any order; each one updates the same
     * FeatureFlags object.
     */
    private fun fetchFeatureFlags() {
        val configuration = ApplicationConfiguration.getInstance()
        val featureFlags = configuration.getFeatureFlags()

        for (feature in FeatureFlagsImplementation.FEATURE_IDENTIFIERS.values()) {
            SBSFoundation.remoteConfigManager.fetch(feature.identifier) { result ->
                handleFeatureFlagResult(featureFlags, feature, result)
            }
        }
    }

    private fun handleFeatureFlagResult(
        featureFlags: FeatureFlags,
        feature: FeatureFlagsImplementation.FEATURE_IDENTIFIERS,
        result: Result<*>
    ) {
        when (result) {
            is Result.Success<*> -> {
                // The value is stored under the enum constant's name, although it was fetched by
                // its identifier.
                featureFlags.setFlag(feature.name, result.data as String)
                Log.d("RemoteConfig", "${feature.name}: ${result.data}")
            }
            is Result.Error -> {
                Log.e("RemoteConfig", "error on Key ${feature.name} : ${result.localizationKey ?: "no message"}")
            }
        }
    }

    private fun checkForceUpdate(activity: Activity) {
        // The weak reference lets the activity be collected even if the check outlives it.
        ForceUpdateApp.checkForUpdate(WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        checkForceUpdate(activity)
        // Because this runs on every resume, flags are fetched again each time the user returns to
        // any screen.
        fetchFeatureFlags()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
