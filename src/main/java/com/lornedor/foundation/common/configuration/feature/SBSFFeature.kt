package com.lornedor.foundation.common.configuration.feature

/**
 * [SBSFFeature] describes a feature only with its isEnable status and it's name string id
 * @param name feature Name
 * @param isEnabled is feature enabled
 */
data class SBSFFeature(
    val name: String,
    var isEnabled: Boolean
)
