/*
 * Gives Koin a creation function that returns a new PayeeViewModel built with its no-argument
 * constructor, without using the scope or the parameters.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.payees.viewmodel.PayeeViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PayeeViewModelFactory : Lambda<PayeeViewModel>(2),
  Function2<Scope, ParametersHolder, PayeeViewModel> {
  override fun invoke(p1: Scope, p2: ParametersHolder): PayeeViewModel = PayeeViewModel()
}
