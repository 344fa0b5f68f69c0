/*
 * Sealed type with a single case, Namespaces. It parses its JSON resource into an EnvironmentList
 * once per instance. Each resolve then marks as selected the entry whose apiBaseUrl equals the
 * app's current environment name.
 */
package com.lornedor.foundation.common.configuration.changeenvironment

import android.content.Context
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.lowcode.utility.parseJsonResource

sealed class NamespaceConfig {
    data class Namespaces(
        private val resourceID: Int
    ) : NamespaceConfig() {
        private var cachedEnvironments: EnvironmentList? = null

        private fun loadEnvironments(ctx: Context) {
            if (cachedEnvironments == null) {
                // The cache is only kept when parsing yields non-null; a null result is retried on
                // the next call.
                cachedEnvironments = parseJsonResource(ctx, resourceID, EnvironmentList::class) as EnvironmentList?
            }
        }

        fun resolveEnvironments(ctx: Context): EnvironmentList? {
            loadEnvironments(ctx)
            val configUrl = ApplicationConfiguration.getInstance().environment?.name
            val environment = cachedEnvironments?.environments?.firstOrNull { configUrl == it.apiBaseUrl }
            // This mutates and returns the one cached instance, so every caller shares the same
            // object.
            cachedEnvironments?.selectedEnvironment = environment
            return cachedEnvironments
        }
    }
}
