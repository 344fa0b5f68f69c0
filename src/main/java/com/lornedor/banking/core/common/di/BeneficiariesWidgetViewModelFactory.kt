/*
 * Creates a BeneficiariesWidgetViewModel for Koin and passes it the BeneficiariesController
 * resolved from the requesting scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesWidgetViewModel
import com.lornedor.banking.core.banking.beneficiaries.controller.exclude.BeneficiariesController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BeneficiariesWidgetViewModelFactory :
  Lambda<BeneficiariesWidgetViewModel>(2),
  Function2<Scope, ParametersHolder, BeneficiariesWidgetViewModel> {
  /**
   * The lookup asks for the unqualified default BeneficiariesController. If the scope cannot
   * supply one, Koin throws and no view model is built.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): BeneficiariesWidgetViewModel =
      BeneficiariesWidgetViewModel(p1.get<BeneficiariesController>(null, null))
}
