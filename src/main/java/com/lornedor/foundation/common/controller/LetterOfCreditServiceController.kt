package com.lornedor.foundation.common.controller

/**
 * Abstraction over the letters of credit service so callers can start and stop it.
 */
interface LetterOfCreditServiceController {

    /**
     * Starts the letters of credit service.
     */
    fun start()

    /**
     * Stops the letter of credit service.
     */
    fun stop()
}
