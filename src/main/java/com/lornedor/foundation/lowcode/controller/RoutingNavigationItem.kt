/*
 * Carries out a navigation element according to its actionType: "screen" and "submenu" start
 * intents built by the configured navigation destination, "logout" is handed to that destination,
 * and "link" opens the reference as a view intent. Any other action type does nothing.
 */
package com.lornedor.foundation.lowcode.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.view.navigation.NavigationActionDestinationInterface

object RoutingNavigationItem {

    private val TAG = "RoutingNavigationItem"

    /**
     * Read from the ApplicationConfiguration singleton on every access rather than cached, so each
     * navigation uses the destination configured at that moment.
     */
    private val navigationDestination: NavigationActionDestinationInterface
        get() {
            return ApplicationConfiguration.getInstance().navigationDestination
        }

    fun navigate(context: Context, navigationDTO: SBSNavigationElementDTO) {
        when (navigationDTO.actionType) {
            "screen" -> {
                val intent = navigationDestination.getNavigationIntent(navigationDTO, context)
                if (intent != null) {
                    context.startActivity(intent)
                }
            }
            "submenu" -> {
                // A null default intent means nothing is started.
                navigationDestination.getDefaultIntent(navigationDTO, context)?.let { context.startActivity(it) }
            }
            "logout" -> navigationDestination.logout(context)
            "link" -> {
                // A null or empty reference is skipped without logging; a reference of only spaces
                // still passes this check.
                if (navigationDTO.reference?.isNotEmpty() == true) {
                    try {
                        context.startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(navigationDTO.reference)
                        ))
                    } catch (ex: Exception) {
                        // Any failure to start the view, for example when no activity handles the
                        // URI, is logged with the reference instead of being thrown.
                        SBSLogger.logException(TAG, "Unable to parse url - ${navigationDTO.reference}", ex)
                    }
                }
            }
        }
    }

}
