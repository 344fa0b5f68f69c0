/*
 * Wraps a ConfirmableAction as an SBSFoundationException that has that action's code and
 * ACTION.INVALID, keeping the action and an optional failure count.
 */
package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

class ConfirmableExeption(
    confirmableAction: ConfirmableAction,
    raw: String? = null,
    val successiveFailures: Int? = null
) : SBSFoundationException(confirmableAction.code, SBSFoundationException.ACTION.INVALID, raw) {

    val action: ConfirmableAction = confirmableAction
}
