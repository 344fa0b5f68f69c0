/*
 * Gives Koin a creation function that builds a PaymentDetailsViewModel with its no-argument
 * constructor.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.transfer.viewmodel.PaymentDetailsViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentDetailsViewModelFactory :
  Lambda<PaymentDetailsViewModel>(2),
  Function2<Scope, ParametersHolder, PaymentDetailsViewModel> {
  /**
   * No lookups happen here, so this call cannot fail on a missing dependency.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): PaymentDetailsViewModel =
      PaymentDetailsViewModel()
}
