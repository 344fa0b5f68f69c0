package com.lornedor.banking.application.account

import com.lornedor.banking.application.banking.account.view.goals.AccountGoalActivity
import com.lornedor.banking.application.banking.account.view.managing.ManageAccountActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Manage account > savings goal (AccountGoalActivity): the account's goal shows in the form; a changed goal is saved at the bank. */
@RunWith(RobolectricTestRunner::class)
class SavingsGoalTest {

    @Test
    fun editedGoalReachesTheBank() {
        val savings = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }
        val goal = BankingGateway.Goal("goal-edit-1", savings.id, "Holiday", "travel", BigDecimal("5000"), "ETB", "2030-06-30")
        StubServers.shared.banking.goals.add(goal)
        val dashboard = Dashboard.open()
        Dashboard.click(Dashboard.waitFor(dashboard, Dashboard.shownIban("savings")))
        val details = Dashboard.start(FragmentHostActivity::class.java, Dashboard.nextStarted())
        Dashboard.click(Dashboard.waitFor(details, "manage_account_label"))
        val manage = Dashboard.start(ManageAccountActivity::class.java, Dashboard.nextStarted())
        Dashboard.click(Dashboard.waitFor(manage, "manage_account_savings_goal_menu"))
        val screen = Dashboard.start(AccountGoalActivity::class.java, SignIn.nextStarted(AccountGoalActivity::class.java.name))

        waitUntil { SignIn.editTexts(screen.window.decorView).firstOrNull()?.text?.toString() == "Holiday" }
        val (name, amount) = SignIn.editTexts(screen.window.decorView)
        name.setText("Summer holiday")
        amount.requestFocus()
        amount.setText("8000")
        Dashboard.click(Dashboard.waitFor(screen, "savings_goal_save"))

        waitUntil { goal.name == "Summer holiday" }
        assertEquals(0, BigDecimal("8000").compareTo(goal.amount))
        assertEquals("travel", goal.category)
        waitUntil { screen.isFinishing }
    }
}
