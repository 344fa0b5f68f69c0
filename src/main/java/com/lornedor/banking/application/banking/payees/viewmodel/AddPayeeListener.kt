/*
 * Callback through which payee confirmation reports an error status, with the foundation exception
 * when one is available.
 */
package com.lornedor.banking.application.banking.payees.viewmodel

import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

interface AddPayeeListener {
    fun onAddPayeeResult(status: Resource.STATUS, error: SBSFoundationException?)
}
