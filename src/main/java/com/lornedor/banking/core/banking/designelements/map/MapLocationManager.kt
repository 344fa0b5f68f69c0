/*
 * Gets a device location for the map in stages. requestLocation first checks permission (through
 * permissionRequester) and enabled location services (through a system settings prompt), then asks
 * the fused provider for the last known location. A shared success listener stores each result in
 * lastLocation and forwards it to the callback set by setLocationCallback. If the last known
 * location is null, it asks once for a high-accuracy current location before reporting null.
 * onLocationServicesEnabled restarts the flow after services are switched on.
 */
package com.lornedor.banking.core.banking.designelements.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.OnSuccessListener
import com.lornedor.foundation.common.utils.SBSLogger

/**
 * ************************************************************************
 *
 * MapLocationManager
 *
 * This class fetches the latest known and current location.
 *
 */
@SuppressLint("MissingPermission")
class MapLocationManager(
    private val context: Context,
    private val permissionRequester: (Boolean) -> Unit,
) {
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    private var locationCallback: ((Location?) -> Unit)? = null
    /**
     * Latest result from either request, null results included; it can be read from outside but is
     * written only by the listener.
     */
    var lastLocation: Location? = null
        private set

    /**
     * One instance serves both the last-location and current-location tasks, so its flag is shared
     * by every request this manager makes.
     */
    private val locationSuccessListener = object : OnSuccessListener<Location?> {
        // Set once the current location has been requested and never cleared, so later null
        // results go straight to the callback as null.
        private var currentLocationRequested = false

        override fun onSuccess(location: Location?) {
            lastLocation = location

            if (location != null) {
                SBSLogger.debug(
                    TAG_TITLE,
                    "onSuccess(): non-null location received",
                )
                // With a callback set, invoke yields Unit and the method returns; with no callback
                // the chain yields null and execution falls through to the request/report path
                // below.
                locationCallback?.invoke(location)?.let { return }
            }

            // When the last known location is null, request the current location once.
            if (!currentLocationRequested) {
                SBSLogger.debug(
                    TAG_TITLE,
                    "onSuccess() last known location null, requesting current location.",
                )

                fetchCurrentLocationInternal()
                return
            }

            // The current location was already requested: report that no location is available
            locationCallback?.invoke(null)
        }

        fun setCurrentLocationRequested(currentLocationRequested: Boolean) {
            this.currentLocationRequested = currentLocationRequested
        }
    }

    /**
     * True when either GPS or the network provider is on; for example, GPS off with network on
     * still counts as enabled.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager: LocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks for the location status of GPS and Network.
        val isGpsEnabled: Boolean =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled: Boolean = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        SBSLogger.debug(
            TAG_TITLE,
            "locationOnn(): GPS enabled: $isGpsEnabled," +
                    " Network enabled: $isNetworkEnabled.",
        )

        return isGpsEnabled || isNetworkEnabled
    }

    /**
     * The null cancellation token means this request can't be cancelled here. The flag is set
     * before the listener is attached, so a null reply takes the report-null path instead of
     * requesting again.
     */
    private fun fetchCurrentLocationInternal() {
        val task =
            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)

        locationSuccessListener.also {
            it.setCurrentLocationRequested(
                true
            )
            task.addOnSuccessListener(it)
        }
    }

    /**
     * Restarts the flow only if a provider is now on, and always with navigateToSettings false.
     */
    fun onLocationServicesEnabled() {
        if (isLocationEnabled()) requestLocation()
    }

    /**
     * Requires both coarse and fine permission; coarse alone returns false.
     */
    fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * ************************************************************************
     *
     * Sets the callback that receives the location results
     *
     */
    fun setLocationCallback(callback: (Location?) -> Unit) {
        locationCallback = callback
    }

    /**
     * ************************************************************************
     * 1. Checks for location Permissions and the location service
     * 2. Gets the last location
     *
     */
    fun requestLocation(navigateToSettings: Boolean = false) {
        // Each call builds a fresh checker; false means a permission or settings prompt was
        // started and no location is requested.
        if (!LocationPreRequisites().checkAndFulfilConditions(navigateToSettings)) {
            return
        }

        SBSLogger.debug(
            TAG_TITLE,
            "requestLocation(): requesting for the last known location.",
        )

        val task = fusedLocationClient.lastLocation
        // Attaches the shared listener, whose reply may chain into fetchCurrentLocationInternal.
        task.addOnSuccessListener(locationSuccessListener)
    }

    inner class LocationPreRequisites {
        private fun promptEnableLocation() {
            // The 30_000 ms interval and balanced power accuracy only describe the settings that
            // checkLocationSettings must verify.
            val locationRequest =
                LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 30_000).build()

            val settingsRequest = LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build()
            // Precondition: context must be a FragmentActivity, otherwise this cast throws.
            val activity = context as FragmentActivity
            val client = LocationServices.getSettingsClient(activity)
            client.checkLocationSettings(settingsRequest).addOnFailureListener {
                handleSettingsException(it)
            }
        }

        private fun handleSettingsException(e: Exception) {
            // Failures that can't be resolved are dropped without showing a prompt.
            if (e !is ResolvableApiException) return

            try {
                // Shows the system dialog, whose outcome returns to the activity under
                // REQUEST_CHECK_SETTINGS_MAP.
                e.startResolutionForResult(
                    context as Activity,
                    REQUEST_CHECK_SETTINGS_MAP,
                )
            } catch (sendException: IntentSender.SendIntentException) {
                SBSLogger.error(
                    TAG_TITLE,
                    "promptLocationOnn(): ${e.message}",
                )
            }
        }

        /**
         * Permission is checked before services, so at most one prompt starts per call; the result
         * is true only when both conditions hold.
         */
        fun checkAndFulfilConditions(navigateToSettings: Boolean): Boolean =
            when {
                !hasLocationPermission() -> {
                    SBSLogger.debug(
                        TAG_TITLE,
                        "checkAndFulfilConditions(): location permission unavailable," +
                                " prompting for same.",
                    )

                    permissionRequester.invoke(navigateToSettings)
                    false
                }

                !isLocationEnabled() -> {
                    SBSLogger.debug(
                        TAG_TITLE,
                        "checkAndFulfilConditions(): location service is off," +
                                " prompting for same.",
                    )

                    promptEnableLocation()
                    false
                }

                else -> true
            }
    }

    companion object {
        private const val TAG_TITLE = "MapLocationManager"
        /**
         * Request code attached to the settings resolution; it is public, so callers outside this
         * class can match the result.
         */
        const val REQUEST_CHECK_SETTINGS_MAP = 1001
    }
}
