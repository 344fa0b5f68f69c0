/*
 * Links each future-transfer action string to its payment status and API parameter value.
 */
package com.lornedor.banking.application.banking.transfer.viewmodel

enum class FutureTransfersAction(val action: String, val status: String, val apiParam: String) {
    RECURRING("recurring", "ACTIVE", "RECURRING"),
    SCHEDULED("scheduled", "RECEIVED", "SCHEDULED");

    companion object {
        /**
         * Exact, case-sensitive match; a null or unknown action gives null.
         */
        fun findByAction(action: String?): FutureTransfersAction? = values().find { it.action == action }
    }
}
