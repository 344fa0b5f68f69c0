/*
 * Supplies Koin with a ProductsViewModel through a Function2 shaped like a definition over a Scope
 * and a ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.products.viewmodel.dashboard.ProductsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProductsViewModelFactory :
    Function2<Scope, ParametersHolder, ProductsViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ProductsViewModel {
        return create(p1, p2)
    }

    /**
     * The view model takes no constructor arguments, so it depends on no other binding.
     */
    fun create(scope: Scope, parameters: ParametersHolder): ProductsViewModel {
        return ProductsViewModel()
    }
}
