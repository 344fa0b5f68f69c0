package com.lornedor.foundation.common.configuration.feature

/**
 * [SBSFoundationFeatures] The enum of the main foundation features
 */
enum class SBSFoundationFeatures(private val feature: SBSFFeature) : IFeatureFlag {
    /**
     * Disabled by default; the name string is the feature's identifier.
     */
    DEFAULT_FEATURE(
        SBSFFeature(
            name = "default_feature",
            isEnabled = false
        )
    )
}
