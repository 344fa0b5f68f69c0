/*
 * Converts a network account goal into the view model's custom goal by copying its id, name,
 * category, amount and end date unchanged.
 */
package com.lornedor.banking.core.banking.accounts.mapper

import com.lornedor.banking.application.banking.account.viewmodel.AccountGoalViewModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account

fun Account.AccountGoal.toCustomAccountGoal() = AccountGoalViewModel.CustomAccountGoal(
    id = this.id,
    name = this.name,
    category = this.category,
    amount = this.amount,
    endDate = this.endDate
)
