/*
 * Maps each payment analytics action to a fixed label: every subclass is a singleton data object
 * that passes its label to the sealed parent, which returns it through IAnalyticsEventAction.
 * Because the class is sealed, a when over these actions can be exhaustive without an else branch.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventAction

/*
 * File: PaymentAnalyticsEventAction.kt
 * Purpose: Generic Analytics action names used for the Payments feature
 */
sealed class PaymentAnalyticsEventAction(private val eventAction: String) : IAnalyticsEventAction {
    /**
     * Returns the constructor string verbatim, so a spaced, capitalised label such as "Make
     * payment" is what gets recorded.
     */
    override fun getActionName(): String = eventAction

    data object AddPayee : PaymentAnalyticsEventAction("Add payee")
    data object MakePayment : PaymentAnalyticsEventAction("Make payment")
    data object MoneyMoved : PaymentAnalyticsEventAction("Money moved")
    /**
     * MoneyMoved and MoveMoney carry distinct labels, "Money moved" and "Move money", so they stay
     * separate actions.
     */
    data object MoveMoney : PaymentAnalyticsEventAction("Move money")
    data object PayeeAdded : PaymentAnalyticsEventAction("Payee added")
    data object PayeeDeleted : PaymentAnalyticsEventAction("Payee deleted")
    data object PayeeDetails : PaymentAnalyticsEventAction("Payee details")
    data object PayeeDetailsConfirm : PaymentAnalyticsEventAction("Payee details confirm")
    data object PaymentSetUp : PaymentAnalyticsEventAction("Payment set up")
    data object Payments : PaymentAnalyticsEventAction("Payments")
    data object SearchPayee : PaymentAnalyticsEventAction("Search payee")
    data object SelectPaymentType : PaymentAnalyticsEventAction("Select payment type")
    data object SendMoney : PaymentAnalyticsEventAction("Send money")
}
