/*
 * Names the account and transaction analytics events as singleton objects. Each object passes its
 * snake_case name to the constructor, and getEventName returns that name unchanged, so the string
 * is the only thing that tells two events apart when they are reported.
 */
package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

internal sealed class AccountsAnalyticsEvent(private val eventName: String) : IAnalyticsEventName {

    /**
     * Flow events end in a zero-padded step number or in success. Creating and updating a savings
     * goal each log one step before success.
     */
    data object CreateSavingsGoalStep01 : AccountsAnalyticsEvent("create_savings_goal_step_01")
    data object CreateSavingsGoalSuccess : AccountsAnalyticsEvent("create_savings_goal_success")
    data object UpdateSavingsGoalStep01 : AccountsAnalyticsEvent("update_savings_goal_step_01")
    data object UpdateSavingsGoalSuccess : AccountsAnalyticsEvent("update_savings_goal_success")
    data object DeleteSavingsGoalStep01 : AccountsAnalyticsEvent("delete_savings_goal_step_01")
    /**
     * Deleting a savings goal is the only flow with a second step before success.
     */
    data object DeleteSavingsGoalStep02 : AccountsAnalyticsEvent("delete_savings_goal_step_02")
    data object DeleteSavingsGoalSuccess : AccountsAnalyticsEvent("delete_savings_goal_success")
    data object OrderChequebookStep01 : AccountsAnalyticsEvent("order_chequebook_step_01")
    data object OrderChequebookSuccess : AccountsAnalyticsEvent("order_chequebook_success")
    /**
     * Ordering a chequebook is the only flow here with an error event.
     */
    data object OrderChequebookError : AccountsAnalyticsEvent("order_chequebook_error")

    data object ChangeAccountNameStep01 : AccountsAnalyticsEvent("change_account_name_step_01")
    data object ChangeAccountNameSuccess : AccountsAnalyticsEvent("change_account_name_success")

    /**
     * These three events have no step or outcome suffix.
     */
    data object DisputeTransaction : AccountsAnalyticsEvent("dispute_transaction")
    data object SavingsGoalAchieved : AccountsAnalyticsEvent("savings_goal_achieved")
    data object SavingsGoalTimeRanOut : AccountsAnalyticsEvent("savings_goal_time_ran_out")

    override fun getEventName(): String = eventName
}
