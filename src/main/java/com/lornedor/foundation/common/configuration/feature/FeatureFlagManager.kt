package com.lornedor.foundation.common.configuration.feature

/**
 * FeatureFlagManager keeps the registered feature flags.
 */
object FeatureFlagManager {

    /**
     * LinkedHashMap keeps the flags in registration order when they are iterated.
     */
    private val flags: MutableMap<IFeatureFlag, HashMap<Any, Any>> = LinkedHashMap()
}
