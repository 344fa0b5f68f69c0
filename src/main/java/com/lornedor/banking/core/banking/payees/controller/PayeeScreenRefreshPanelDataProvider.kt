/*
 * Passes one action callback, which takes a string, to a screen built through ViewModelFactory,
 * and adds no other behaviour.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.foundation.data.network.entity.lowcode.props.PanelButtonProps
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class PayeeScreenRefreshPanelDataProvider(
    override val action: (String) -> Unit
) : ActionScreenDataProvider, ViewModelFactory.ScreenDataProvider
