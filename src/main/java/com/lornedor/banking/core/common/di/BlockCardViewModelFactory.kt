/*
 * Creates a BlockCardViewModel for Koin with the CardController that the requesting scope
 * provides.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.cards.viewmodel.BlockCardViewModel
import com.lornedor.banking.core.banking.cards.controller.CardController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BlockCardViewModelFactory :
  Lambda<BlockCardViewModel>(2),
  Function2<Scope, ParametersHolder, BlockCardViewModel> {
  /**
   * The null qualifier and null parameters ask for the default CardController definition, the same
   * lookup that MainMenuCardViewModelFactory makes.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): BlockCardViewModel =
      BlockCardViewModel(p1.get<CardController>(null, null))
}
