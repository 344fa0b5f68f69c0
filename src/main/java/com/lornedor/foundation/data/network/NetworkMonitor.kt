package com.lornedor.foundation.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData
import com.lornedor.foundation.common.configuration.ApplicationConfiguration

/**
 * Singleton object to monitor network connectivity status in real-time.
 *
 * This object extends [LiveData] and observes changes in network capabilities
 * by registering a [ConnectivityManager.NetworkCallback] with the system's [ConnectivityManager].
 *
 * ## Features
 * - Reactive monitoring of connectivity status (e.g., internet availability).
 * - Provides the ability to check current connection status on-demand.
 *
 * ## Usage
 * - Call [init] to start monitoring.
 * - Observe [NetworkMonitor] to react to network changes.
 * - Call [unregister] to stop monitoring.
 *
 * @see LiveData
 * @see ConnectivityManager
 */
class NetworkMonitor private constructor() : LiveData<Boolean>() {

    companion object {
        @JvmField
        val instance = NetworkMonitor()

        fun register(context: Context) = instance.init(context)

        fun unregister() = instance.unregister()

        val isConnected: Boolean
            @JvmName("connected") get() = instance.isConnected()

        fun isConnected(): Boolean = instance.isConnected()
    }

    private lateinit var connectivityManager: ConnectivityManager

    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    /**
     * Posts the current network status to the LiveData, as the callbacks run on a system thread.
     *
     * @param isOnline True if a connection with internet capability is available, false otherwise.
     */
    private fun NetworkMonitor.updateStatus(isOnline: Boolean) = postValue(isOnline)

    /**
     * Registers the network callback and performs an initial connectivity check.
     *
     * @param context Context used to access system services.
     */
    fun init(context: Context) {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities
            ) {
                // Connectivity callbacks only fire after registration, so the current value of
                // this LiveData comes from here or from the initial check at the end of init.
                updateStatus(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }

            // The status follows the active network unless it is the one lost; with none left it
            // becomes offline, and a later capability change on another network sets it back.
            override fun onLost(network: Network) {
                updateStatus(connectivityManager.activeNetwork != network && isConnected())
            }
        }

        // A request with no capabilities or transports matches every network, so callbacks arrive
        // for all of them, not only the default one.
        val request = NetworkRequest.Builder().build()
        connectivityManager.registerNetworkCallback(request, networkCallback)

        // Initial state check
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // Runs after registration so observers get a value without waiting for a change. A missing
        // active network or missing capabilities counts as offline.
        updateStatus(capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
    }

    /**
     * Returns the current network connectivity status.
     *
     * This can be used for synchronous checks outside of LiveData observers.
     *
     * @return True if the active network has internet capability, false otherwise.
     */
    fun isConnected(): Boolean {
            // Queries the system on every read, using the application context, so it does not
            // depend on init or on the LiveData value.
            val cm = ApplicationConfiguration.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

    /**
     * Unregisters the previously registered network callback, if any.
     */
    fun unregister() {
        // Does nothing if init was never called.
        if (::connectivityManager.isInitialized && ::networkCallback.isInitialized) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }
}
