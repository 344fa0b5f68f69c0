/*
 * Exposes a caller-supplied action callback through the screen data provider and action provider
 * interfaces, with no state of its own.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class CardsListButtonDataProvider(
    override val action: (Any?) -> Unit) : ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider
