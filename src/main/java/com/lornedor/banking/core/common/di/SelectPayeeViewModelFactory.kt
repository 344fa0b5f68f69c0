/*
 * Creates a SelectPayeeViewModel for Koin and gives it the AccountController resolved from the
 * requesting scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeViewModel
import com.lornedor.banking.core.banking.accounts.controller.AccountController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SelectPayeeViewModelFactory :
  Lambda<SelectPayeeViewModel>(2),
  Function2<Scope, ParametersHolder, SelectPayeeViewModel> {
  /**
   * AccountController is fetched by type with no qualifier or parameters. Without a definition for
   * it, Koin throws and the constructor never runs.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): SelectPayeeViewModel =
      SelectPayeeViewModel(p1.get<AccountController>(null, null))
}
