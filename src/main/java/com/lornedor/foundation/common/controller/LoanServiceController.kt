package com.lornedor.foundation.common.controller

/**
 * Abstraction over the loans service so callers can start and stop it.
 */
interface LoanServiceController {
    /**
     * Starts the loans service.
     */
    fun start()

    /**
     * Stops the loan service.
     */
    fun stop()
}
