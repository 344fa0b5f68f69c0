/*
 * Gives Koin a creation function for AccountController that builds the controller with its
 * no-argument constructor on each call.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.core.banking.accounts.controller.AccountController

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccountControllerFactory : Lambda<AccountController>(2),
  Function2<Scope, ParametersHolder, AccountController> {
  override fun invoke(p1: Scope, p2: ParametersHolder): AccountController = AccountController()
}
