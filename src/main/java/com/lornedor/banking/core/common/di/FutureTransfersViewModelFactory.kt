/*
 * Creates a FutureTransfersViewModel for Koin and passes it the AccountController resolved from
 * the requesting scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.transfer.viewmodel.FutureTransfersViewModel
import com.lornedor.banking.core.banking.accounts.controller.AccountController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FutureTransfersViewModelFactory :
  Lambda<FutureTransfersViewModel>(2),
  Function2<Scope, ParametersHolder, FutureTransfersViewModel> {
  /**
   * If the scope has no definition for AccountController, Koin throws during this lookup and no
   * view model is created.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): FutureTransfersViewModel =
      FutureTransfersViewModel(p1.get<AccountController>(null, null))
}
