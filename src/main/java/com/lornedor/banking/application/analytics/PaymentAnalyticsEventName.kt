/*
 * Defines the fixed set of payment analytics event names, each a singleton data object whose
 * snake_case string goes to the sealed parent and is returned through IAnalyticsEventName. Names
 * follow a flow_step_NN pattern with a two-digit step, and most flows end in a _success event.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

/*
 * File: PaymentAnalyticsEventName.kt
 * Purpose: Generic Analytics event names used for the Payments feature
 */
sealed class PaymentAnalyticsEventName(private val eventName: String) : IAnalyticsEventName {
    /**
     * Returns the constructor string unchanged, so editing a literal yields a different event name
     * downstream.
     */
    override fun getEventName(): String = eventName

    data object AddPayeeStep01 : PaymentAnalyticsEventName("add_payee_step_01")
    data object AddPayeeStep02 : PaymentAnalyticsEventName("add_payee_step_02")
    data object AddPayeeStep03 : PaymentAnalyticsEventName("add_payee_step_03")
    data object AddPayeeSuccess : PaymentAnalyticsEventName("add_payee_success")

    data object DeletePayeeStep01 : PaymentAnalyticsEventName("delete_payee_step_01")
    data object DeletePayeeStep02 : PaymentAnalyticsEventName("delete_payee_step_02")
    data object DeletePayeeSuccess : PaymentAnalyticsEventName("delete_payee_success")

    /**
     * These identifiers end in Name, but the strings do not: make_payment_step_01 keeps the same
     * pattern as the other flows.
     */
    data object MakePaymentStep01Name : PaymentAnalyticsEventName("make_payment_step_01")
    data object MakePaymentStep02Name : PaymentAnalyticsEventName("make_payment_step_02")
    data object MakePaymentStep03Name : PaymentAnalyticsEventName("make_payment_step_03")
    data object MakePaymentSuccessName : PaymentAnalyticsEventName("make_payment_success")

    data object MoveMoneyStep01 : PaymentAnalyticsEventName("move_money_step_01")
    data object MoveMoneyStep02 : PaymentAnalyticsEventName("move_money_step_02")
    data object MoveMoneyStep03 : PaymentAnalyticsEventName("move_money_step_03")
    data object MoveMoneySuccess : PaymentAnalyticsEventName("move_money_success")

    /**
     * This flow defines only two steps and no success object.
     */
    data object SendMoneyStep01 : PaymentAnalyticsEventName("send_money_step_01")
    data object SendMoneyStep02 : PaymentAnalyticsEventName("send_money_step_02")

    data object ViewSearchPayees : PaymentAnalyticsEventName("view_search_payees")
}
