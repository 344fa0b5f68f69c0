/*
 * Callbacks for cardless payment request errors.
 */
package com.lornedor.dbs.app.custom.cardLess.viewmodel

interface CardLessPaymentListener {
    fun onRequestFailed()
    fun onError(error: Throwable?)
}
