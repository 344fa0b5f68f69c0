package com.lornedor.foundation.common.configuration.feature

/**
 * [IFeatureFlag] is an empty interface used to mark feature flag enums
 */
interface IFeatureFlag
