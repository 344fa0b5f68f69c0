/*
 * Gives Koin a creation function that builds an OrderChequebookViewModel with its no-argument
 * constructor and resolves nothing from the scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.account.viewmodel.OrderChequebookViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Because this is a Kotlin object, this function is a single shared instance.
 */
internal object OrderChequebookViewModelFactory :
  Lambda<OrderChequebookViewModel>(2),
  Function2<Scope, ParametersHolder, OrderChequebookViewModel> {
  override fun invoke(p1: Scope, p2: ParametersHolder): OrderChequebookViewModel =
      OrderChequebookViewModel()
}
