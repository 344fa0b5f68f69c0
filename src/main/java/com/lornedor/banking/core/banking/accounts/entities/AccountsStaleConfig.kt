/*
 * Keeps one in-memory flag, false at start, set by markStale, reset by clearStale and read by
 * isStale.
 */
package com.lornedor.banking.core.banking.accounts.entities

/**
 * Tracks accounts stale flags.
 */
class AccountsStaleConfig {
    private var stale = false

    fun markStale() {
        stale = true
    }

    fun isStale(): Boolean {
        return stale
    }

    fun clearStale() {
        stale = false
    }
}
