/*
 * Wraps one string-taking callback so the low-code screen can use this add-payee button as an
 * action provider.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class AddPayeeButtonDataProvider(  override val action: (String) -> Unit): ScreenDataProvider, ActionScreenDataProvider
