/*
 * Creates a TransactionDetailViewModel for Koin and injects the PaymentController resolved from
 * the requesting scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionDetailViewModel
import com.lornedor.banking.core.banking.payment.controller.PaymentController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TransactionDetailViewModelFactory :
  Lambda<TransactionDetailViewModel>(2),
  Function2<Scope, ParametersHolder, TransactionDetailViewModel> {
  /**
   * Unlike TransactionHomeViewModelFactory, this function depends on PaymentController rather than
   * AccountController. The lookup is by type only and makes Koin throw if no definition exists.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): TransactionDetailViewModel =
      TransactionDetailViewModel(p1.get<PaymentController>(null, null))
}
