/*
 * Opens a URL in a Custom Tab by binding to the device's Custom Tabs service and launching only
 * once the connection arrives. launchCustomTab reports progress through its callback. The bound
 * flag and the stored connection let the owner call unbind later, for example when it pauses.
 */
package com.lornedor.foundation.landingpage.view

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.lornedor.foundation.common.utils.SBSLogger

/**
 * [CustomTabHelper] handles custom in-app tabs.
 */
class CustomTabHelper(val context: Context) {

    private var client: CustomTabsClient? = null
    private var session: CustomTabsSession? = null

    private var connection: CustomTabsServiceConnection? = null
    /**
     * Holds the return value of the bind call, so it is true only when binding started;
     * onServiceDisconnected and unbind reset it to false.
     */
    var bound = false

    /**
     * @param url The url to launch.
     * @param callback Called with true when launching starts, and with false once the launch is done or the service disconnects
     */
    fun launchCustomTab(url: String?, callback: ((Boolean) -> Unit)? = null) {
        // Sent before binding, so the caller sees the launch as started while the service is still
        // connecting.
        callback?.invoke(true)
        val serviceConnection = object : CustomTabsServiceConnection() {
            override fun onServiceDisconnected(componentName: ComponentName) {
                bound = false
                client = null
                session = null
                callback?.invoke(false)
                SBSLogger.error(TAG, "Service disconnected: $componentName")
            }

            override fun onCustomTabsServiceConnected(
                componentName: ComponentName,
                client: CustomTabsClient,
            ) {
                this@CustomTabHelper.client = client

                // Each connection opens a fresh session with no navigation callback.
                val customTabsIntent = CustomTabsIntent.Builder(this@CustomTabHelper.client?.newSession(null)).build()
                try {
                    customTabsIntent.launchUrl(context, Uri.parse(url))
                    SBSLogger.debug(TAG, url ?: "")
                } catch (e: NullPointerException) {
                    SBSLogger.logException(TAG, "Unable to launch URL", e)

                } finally {
                    // Runs whether launchUrl succeeded or threw, so a connection always ends with
                    // the callback receiving false.
                    callback?.invoke(false)
                }
            }
        }
        // Kept so unbind can release this exact connection.
        connection = serviceConnection

        bound = CustomTabsClient.bindCustomTabsService(context, CustomTabsClient.getPackageName(context, null), serviceConnection)
    }

    /**
     * Unbind the current custom tab connection.
     */
    fun unbind() {
        bound = false
        connection?.let { context.unbindService(it) }
    }

    companion object {
        const val TAG = "CustomTabHelper"
    }

}
