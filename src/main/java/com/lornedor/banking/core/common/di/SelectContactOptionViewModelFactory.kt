/*
 * Gives Koin a creation function for SelectContactOptionViewModel that calls its no-argument
 * constructor and resolves nothing from the scope.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.payees.view.contacts.SelectContactOptionViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The arity 2 given to Lambda matches the two arguments of invoke.
 */
internal object SelectContactOptionViewModelFactory :
  Lambda<SelectContactOptionViewModel>(2),
  Function2<Scope, ParametersHolder, SelectContactOptionViewModel> {
  override fun invoke(p1: Scope, p2: ParametersHolder): SelectContactOptionViewModel =
      SelectContactOptionViewModel()
}
