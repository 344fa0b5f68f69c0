/*
 * Builds a UserCustomerController for Koin and supplies the SessionController resolved from the
 * requesting scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.core.banking.customer.controller.UserCustomerController
import com.lornedor.foundation.common.controller.SessionController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserCustomerControllerFactory : Lambda<UserCustomerController>(2),
  Function2<Scope, ParametersHolder, UserCustomerController> {
  /**
   * This makes the same unqualified SessionController lookup as BankingDashboardViewModelFactory,
   * so both receive whatever that definition returns in the scope.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): UserCustomerController =
      UserCustomerController(p1.get<SessionController>(null, null))
}
