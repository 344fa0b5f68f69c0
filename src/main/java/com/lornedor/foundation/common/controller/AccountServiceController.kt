package com.lornedor.foundation.common.controller

/**
 * Abstraction over the accounts service so callers can start and stop it.
 */
interface AccountServiceController {

    /**
     * Starts the accounts service.
     */
    fun start()

    /**
     * Stops the accounts service.
     */
    fun stop()
}
