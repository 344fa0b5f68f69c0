package com.lornedor.foundation.common.controller

/**
 * Abstraction over the term deposits service so callers can start and stop it.
 */
interface TermDepositServiceController {

    /**
     * Starts the term deposits service.
     */
    fun start()

    /**
     * Stops the term deposit service.
     */
    fun stop()
}
