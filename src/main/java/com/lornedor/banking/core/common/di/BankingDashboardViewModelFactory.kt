/*
 * Builds a BankingDashboardViewModel for Koin by resolving four controllers from the requesting
 * scope and passing them to the constructor.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardViewModel
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.customer.controller.CustomerController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BankingDashboardViewModelFactory :
  Lambda<BankingDashboardViewModel>(2),
  Function2<Scope, ParametersHolder, BankingDashboardViewModel> {
  /**
   * Each get passes no qualifier and no parameters, so Koin resolves the default definition of
   * each type. If any of the four types has no definition in the scope, Koin throws before the
   * view model exists. The arguments go in the order customer, session, app session,
   * notifications.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): BankingDashboardViewModel =
      BankingDashboardViewModel(p1.get<CustomerController>(null, null), p1.get<SessionController>(null, null),
      p1.get<AppSessionController>(null, null),
      p1.get<NotificationsServiceController>(null, null))
}
