package com.lornedor.banking.application.banking.transaction.view.transaction.detail

import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

/**
 * Callback for the result of deleting a standing order; both the status and the exception may be
 * null.
 */
interface DeleteStandingOrderListener {
    fun onDeleteResult(result: Resource.STATUS?, exception: SBSFoundationException?)
}
