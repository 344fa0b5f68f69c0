/*
 * Gives Koin a creation function that builds a ContactListViewModel with its no-argument
 * constructor.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.payees.view.contacts.ContactListViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Because this is a Kotlin object, one shared instance of this function serves every resolution.
 */
internal object ContactListViewModelFactory :
  Lambda<ContactListViewModel>(2),
  Function2<Scope, ParametersHolder, ContactListViewModel> {
  override fun invoke(p1: Scope, p2: ParametersHolder): ContactListViewModel =
      ContactListViewModel()
}
