/*
 * Creates a MainMenuCardViewModel for Koin with the CardController resolved from the requesting
 * scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.cards.viewmodel.MainMenuCardViewModel
import com.lornedor.banking.core.banking.cards.controller.CardController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainMenuCardViewModelFactory :
  Lambda<MainMenuCardViewModel>(2),
  Function2<Scope, ParametersHolder, MainMenuCardViewModel> {
  /**
   * This is the same unqualified CardController lookup that BlockCardViewModelFactory makes. A
   * missing definition makes Koin throw before construction.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): MainMenuCardViewModel =
      MainMenuCardViewModel(p1.get<CardController>(null, null))
}
