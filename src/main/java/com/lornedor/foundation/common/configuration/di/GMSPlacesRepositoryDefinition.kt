/*
 * Supplies Koin with a DefaultGMSPlacesRepository built from the registered Android Context, and
 * AddressPickerUseCaseDefinition resolves it by this concrete type.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.lowcode.view.addresspicker.data.repository.DefaultGMSPlacesRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GMSPlacesRepositoryDefinition : Function2<Scope, ParametersHolder, DefaultGMSPlacesRepository>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DefaultGMSPlacesRepository = scope.createGMSPlacesRepository(parametersHolder)
}

/**
 * The repository gets only the Context here, and androidContext() fails unless Koin was started
 * with one.
 */
private fun Scope.createGMSPlacesRepository(parametersHolder: ParametersHolder): DefaultGMSPlacesRepository = DefaultGMSPlacesRepository(
    context = androidContext()
)
