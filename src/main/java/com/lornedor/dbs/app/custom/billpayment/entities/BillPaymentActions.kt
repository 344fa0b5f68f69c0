/*
 * Maps the action strings used in bill payment flows to enum constants, so callers can branch on a
 * typed action instead of raw text.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

enum class BillPaymentActions(val typeName: String) {
    CONTINUE("continue"),
    BILL_PAYMENTS_OVERVIEW("bill_payments_overview"),
    SHARE("share"),
    CONFIRM("confirm"),
    PAY_NEW_BILL("pay_new_bill"),
    DELETE_BENEFICIARY("delete_beneficiary"),
    DELETE_BENEFICIARY_CONFIRM("delete_beneficiary_confirm");

    companion object {
        /**
         * Matching is exact and case-sensitive; an unknown string such as "Continue" returns null.
         */
        fun fromTypeName(value: String) = values().firstOrNull { it.typeName == value }
    }
}
