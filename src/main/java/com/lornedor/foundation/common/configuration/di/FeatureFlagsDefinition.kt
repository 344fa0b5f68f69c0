/*
 * Exposes the featureFlags held by the ApplicationConfiguration in the Koin graph as their own
 * injectable FeatureFlags.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.feature.FeatureFlags
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FeatureFlagsDefinition : Function2<Scope, ParametersHolder, FeatureFlags> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FeatureFlags = scope.createFeatureFlags(parametersHolder)
}

/**
 * This depends on an ApplicationConfiguration definition in the graph, and the value returned is
 * that configuration's featureFlags at the moment of resolution.
 */
private fun Scope.createFeatureFlags(parametersHolder: ParametersHolder): FeatureFlags =
    get<ApplicationConfiguration>().featureFlags
