/*
 * Creates a CardsListViewModel for Koin and hands it the AccountController resolved from the
 * requesting scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.cards.viewmodel.CardsListViewModel
import com.lornedor.banking.core.banking.accounts.controller.AccountController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardsListViewModelFactory :
  Lambda<CardsListViewModel>(2),
  Function2<Scope, ParametersHolder, CardsListViewModel> {
  /**
   * The lookup is by type only, with no qualifier or parameters. A scope without an
   * AccountController definition makes Koin throw here.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): CardsListViewModel =
      CardsListViewModel(p1.get<AccountController>(null, null))
}
