/*
 * Callback for payment requests that end in an error or are cancelled.
 */
package com.lornedor.banking.application.banking.transfer.viewmodel

interface AddPaymentListener {
    fun onError(error: Throwable?)
    fun onCancelled()
}
