/*
 * Tracks one mutable stale flag, false at construction: ensureStale sets it, isStale reads it, and
 * clearStale resets it.
 */
package com.lornedor.banking.core.banking.product.termdeposit.entities

class TermDepositStaleConfig {

    private var stale = false

    private fun markStale() {
        stale = true
    }

    fun ensureStale() {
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
