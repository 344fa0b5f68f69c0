/*
 * Holds registered configurations in one process-wide list. branchLocator returns the first
 * BranchLocator added, or null if none was added.
 */
package com.lornedor.banking.application.configuration

object ExternalConfiguration {
    private val configurations: MutableList<ExternalConfig> by lazy {
        mutableListOf()
    }

    fun addConfiguration(config: ExternalConfig) {
        configurations.add(config)
    }

    val branchLocator: ExternalConfig.BranchLocator?
        get() = configurations.filterIsInstance<ExternalConfig.BranchLocator>().firstOrNull()

}
