/*
 * Builds the SBSAddressPickerLocationConfirmationViewModel for Koin by injecting the
 * DefaultAddressPickerUseCase from the graph, which in turn pulls in DefaultGMSPlacesRepository
 * and the Android Context.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.DefaultAddressPickerUseCase
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationConfirmationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocationConfirmationViewModelDefinition : Function2<Scope, ParametersHolder, SBSAddressPickerLocationConfirmationViewModel>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SBSAddressPickerLocationConfirmationViewModel = scope.createLocationConfirmationViewModel(parametersHolder)
}

/**
 * Resolving the view model therefore needs both the use case and the places repository declared,
 * and if either definition is missing, get throws while this runs.
 */
private fun Scope.createLocationConfirmationViewModel(parametersHolder: ParametersHolder): SBSAddressPickerLocationConfirmationViewModel = SBSAddressPickerLocationConfirmationViewModel(
    defaultAddressPickerUseCase = get<DefaultAddressPickerUseCase>()
)
