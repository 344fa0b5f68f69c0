/*
 * Gives Koin a creation function for ConfirmContactOptionViewModel that calls its no-argument
 * constructor and resolves nothing from the scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.payees.view.contacts.ConfirmContactOptionViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfirmContactOptionViewModelFactory :
  Lambda<ConfirmContactOptionViewModel>(2),
  Function2<Scope, ParametersHolder, ConfirmContactOptionViewModel> {
  /**
   * Every call to invoke returns a new instance.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder): ConfirmContactOptionViewModel =
      ConfirmContactOptionViewModel()
}
