/*
 * Gives Koin a two-argument creation function for BeneficiariesListViewModel that builds the view
 * model with its no-argument constructor and resolves nothing from the scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesListViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The 2 passed to Lambda is the arity and matches the two arguments of invoke.
 */
internal object BeneficiariesListViewModelFactory :
  Lambda<BeneficiariesListViewModel>(2),
  Function2<Scope, ParametersHolder, BeneficiariesListViewModel> {
  override fun invoke(p1: Scope, p2: ParametersHolder): BeneficiariesListViewModel =
      BeneficiariesListViewModel()
}
