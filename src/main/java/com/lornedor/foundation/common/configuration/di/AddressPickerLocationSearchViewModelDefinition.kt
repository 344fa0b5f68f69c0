/*
 * Supplies Koin with an SBSAddressPickerLocationSearchViewModel: each time it is invoked, it looks
 * up a DefaultAddressPickerUseCase in the calling scope and passes it to the view model's
 * constructor.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.DefaultAddressPickerUseCase
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationSearchViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AddressPickerLocationSearchViewModelDefinition :
    Function2<Scope, ParametersHolder, SBSAddressPickerLocationSearchViewModel> {
    /**
     * The parameters holder is ignored, so values passed at injection time never reach the view
     * model.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): SBSAddressPickerLocationSearchViewModel =
        SBSAddressPickerLocationSearchViewModel(scope.get<DefaultAddressPickerUseCase>())
}
