/*
 * Gives Koin a creation function that returns a new CardsDeferredDetailViewModel from its
 * no-argument constructor, without resolving anything from the scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.cards.viewmodel.CardsDeferredDetailViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardsDeferredDetailViewModelFactory :
  Lambda<CardsDeferredDetailViewModel>(2),
  Function2<Scope, ParametersHolder, CardsDeferredDetailViewModel> {
  /**
   * Because nothing is resolved here, this call cannot fail on a missing definition.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): CardsDeferredDetailViewModel =
      CardsDeferredDetailViewModel()
}
