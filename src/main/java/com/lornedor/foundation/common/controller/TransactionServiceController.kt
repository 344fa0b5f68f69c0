package com.lornedor.foundation.common.controller

/**
 * Abstraction over the transactions service so callers can start and stop it.
 */
interface TransactionServiceController {

    /**
     * Starts the transactions service.
     */
    fun start()

    /**
     * Stops the transaction service.
     */
    fun stop()
}
