/*
 * Supplies the goal name to low-code screens by key, answering an empty string when the key is
 * unknown or when the goal or its name is null.
 */
package com.lornedor.banking.application.banking.account.view.goals.controller

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class AccountGoalDataProvider(private val accountGoal: Account.AccountGoal?) : ObjectDataProvider {
    override fun getValue(key: String): String {
        when (key) {
            "accounts.accounts.goal_name" -> {
                accountGoal?.name?.let {
                    return it
                }
            }
            else -> {
            }
        }
        return ""
    }
}
