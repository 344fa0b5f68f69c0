/*
 * Holds one process-wide boolean flag that callers raise with markStaleIfNotStale, read with
 * isStale and reset with clearStale.
 */
package com.lornedor.banking.application.banking.loans.entities

object LoanStaleConfig {

    private var stale: Boolean = false

    private fun markStale() {
        stale = true
    }

    fun markStaleIfNotStale() {
        if (!isStale()) {
            markStale()
        }
    }

    fun isStale(): Boolean {
        return stale
    }

    fun clearStale() {
        stale = false
    }
}
