/*
 * Process-wide registry of configs; getNamespaces returns the first Namespaces registered, and
 * later ones are ignored for lookup.
 */
package com.lornedor.foundation.common.configuration.changeenvironment

object NamespaceConfiguration {
    private val configurations: MutableList<NamespaceConfig> by lazy { mutableListOf() }

    fun register(config: NamespaceConfig) {
        configurations.add(config)
    }

    fun getNamespaces(): NamespaceConfig.Namespaces? = configurations.firstOrNull { it is NamespaceConfig.Namespaces } as? NamespaceConfig.Namespaces
}
