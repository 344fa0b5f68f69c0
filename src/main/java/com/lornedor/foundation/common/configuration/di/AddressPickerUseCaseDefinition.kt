/*
 * Builds a DefaultAddressPickerUseCase for Koin from the Android Context and a
 * DefaultGMSPlacesRepository resolved from the same graph.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.lowcode.view.addresspicker.data.repository.DefaultGMSPlacesRepository
import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.DefaultAddressPickerUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * This matches Koin's definition shape Scope.(ParametersHolder) -> T, so the object can be handed
 * to Koin wherever a factory lambda is expected.
 */
internal object AddressPickerUseCaseDefinition : Function2<Scope, ParametersHolder, DefaultAddressPickerUseCase>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DefaultAddressPickerUseCase = scope.createAddressPickerUseCase(parametersHolder)
}

private fun Scope.createAddressPickerUseCase(parametersHolder: ParametersHolder): DefaultAddressPickerUseCase = DefaultAddressPickerUseCase(
    context = androidContext(),
    repository = get<DefaultGMSPlacesRepository>()
)
