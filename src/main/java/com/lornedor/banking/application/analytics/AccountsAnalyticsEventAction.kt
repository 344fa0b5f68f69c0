/*
 * Lists human-readable action labels for account analytics as singleton objects. Each object
 * passes its label to the constructor, and getActionName returns that label as is.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventAction

internal sealed class AccountsAnalyticsEventAction(private val eventAction: String) :
    IAnalyticsEventAction {

    /**
     * These past-tense labels describe a finished action. SavingsGoal, DeleteGoal, OrderChequebook
     * and DisputeTransaction further down name only the action.
     */
    data object ChequebookOrdered : AccountsAnalyticsEventAction("Chequebook ordered")
    data object SavingsGoalAdded : AccountsAnalyticsEventAction("Savings goal added")
    data object SavingsGoalUpdated : AccountsAnalyticsEventAction("Savings goal updated")
    data object SavingsGoalDeleted : AccountsAnalyticsEventAction("Savings goal deleted")

    data object AccountNameUpdated : AccountsAnalyticsEventAction("Account name updated")
    /**
     * This is the action label, and AccountNameUpdated is the label for its finished result.
     */
    data object ChangeAccountName : AccountsAnalyticsEventAction("Change account name")

    data object SavingsGoalAchieved : AccountsAnalyticsEventAction("Savings goal achieved")
    data object SavingsGoalTimeRanOut : AccountsAnalyticsEventAction("Savings goal time ran out")

    data object SavingsGoal : AccountsAnalyticsEventAction("Savings goal")
    data object DeleteGoal : AccountsAnalyticsEventAction("Delete goal")
    data object OrderChequebook : AccountsAnalyticsEventAction("Order chequebook")
    data object DisputeTransaction : AccountsAnalyticsEventAction("Dispute transaction")

    override fun getActionName(): String = eventAction
}
