/*
 * Creates a TransactionHomeViewModel for Koin with the AccountController resolved from the
 * requesting scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHomeViewModel
import com.lornedor.banking.core.banking.accounts.controller.AccountController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TransactionHomeViewModelFactory :
  Lambda<TransactionHomeViewModel>(2),
  Function2<Scope, ParametersHolder, TransactionHomeViewModel> {
  /**
   * The default, unqualified AccountController is used. A scope without one makes Koin throw here.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): TransactionHomeViewModel =
      TransactionHomeViewModel(p1.get<AccountController>(null, null))
}
