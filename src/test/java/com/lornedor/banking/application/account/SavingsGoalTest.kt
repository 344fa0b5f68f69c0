/*
 * Robolectric tests of savings goals on the savings account of C-1001, driven through the goal
 * form and the goal screens, with each result read back from the shared stub goal list. Seeded
 * targets are set relative to the balance: five or two times the balance stays unreached, half of
 * it is already reached, and a past target date makes a goal overdue.
 */
package com.lornedor.banking.application.account

import com.lornedor.banking.application.banking.account.view.goals.AccountGoalActivity
import com.lornedor.banking.application.banking.account.view.goals.GoalActivity
import com.lornedor.banking.application.banking.account.viewmodel.AccountGoalViewModel
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Savings goals of an account: manage account > savings goal (AccountGoalActivity) creates a goal with
 * its category, or shows the goal in its form and saves a change at the bank or deletes it; a goal the balance has reached opens the goal-achieved
 * screen (GoalActivity) over the dashboard once, an overdue one the time-ran-out screen, which offers to update it.
 */
@RunWith(RobolectricTestRunner::class)
class SavingsGoalTest {

    /**
     * Resolved once per test instance from the shared stub accounts; goals is the stub list the
     * app reads and writes.
     */
    private val savings = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }
    private val goals = StubServers.shared.banking.goals

    /** The stand-in outlives a test: the goals set up here leave the account again. */
    @After
    fun removeGoals() {
        // Every goal tied to the savings account goes, whether seeded here or created by the app.
        goals.removeIf { it.accountId == savings.id }
    }

    @Test
    fun editedGoalReachesTheBank() {
        // Seeded with a target five times the balance, so it is not reached and the form opens on
        // it.
        val goal = BankingGateway.Goal("goal-edit-1", savings.id, "Holiday", "travel", savings.balance * BigDecimal(5), "ETB", "2030-06-30")
        goals.add(goal)
        Dashboard.manageAccount("savings", "manage_account_savings_goal_menu")
        val screen = Dashboard.next<AccountGoalActivity>()

        // The seeded name in the first field shows the form has loaded the goal; the first two
        // fields are name and amount.
        waitUntil { SignIn.editTexts(screen.window.decorView).firstOrNull()?.text?.toString() == "Holiday" }
        val (name, amount) = SignIn.editTexts(screen.window.decorView)
        name.setText("Summer holiday")
        amount.requestFocus()
        amount.setText("800000")
        SignIn.clickText(screen, "savings_goal_save")

        waitUntil { goal.name == "Summer holiday" }
        // compareTo ignores scale, so 800000 and 800000.00 both pass where equals would not.
        assertEquals(0, BigDecimal("800000").compareTo(goal.amount))
        // The category, left untouched in the form, must be kept.
        assertEquals("travel", goal.category)
        waitUntil { screen.isFinishing }
    }

    @Test
    fun deletedGoalLeavesTheBank() {
        goals.add(BankingGateway.Goal("goal-delete-1", savings.id, "Bike", "other", savings.balance * BigDecimal(5), "ETB", "2030-06-30"))
        Dashboard.manageAccount("savings", "manage_account_savings_goal_menu")
        val screen = Dashboard.next<AccountGoalActivity>()
        // Delete asks first; only after the confirmation must the goal leave the stub list and the
        // screen close.
        SignIn.clickText(screen, "savings_goal_delete")
        // The flyout asks for the confirmation.
        SignIn.clickText(screen, "delete_goal_confirm")
        waitUntil { goals.none { it.id == "goal-delete-1" } && screen.isFinishing }
    }

    @Test
    fun goalIsCreatedWithItsCategory() {
        Dashboard.manageAccount("savings", "manage_account_savings_goal_menu")
        val screen = Dashboard.next<AccountGoalActivity>()

        // The category is picked in a full-screen overlay the category row opens.
        SignIn.clickText(screen, "savings_goal_category_placeholder")
        SignIn.clickText(screen, "goal_category_home")
        val (name, amount) = SignIn.editTexts(screen.window.decorView)
        name.setText("New home")
        amount.requestFocus()
        amount.setText("300000")
        SignIn.clickText(screen, "savings_goal_create")

        waitUntil { goals.any { it.accountId == savings.id } }
        // single also proves exactly one goal was created for the account.
        val goal = goals.single { it.accountId == savings.id }
        assertEquals(listOf("New home", "home"), listOf(goal.name, goal.category))
        assertEquals(0, BigDecimal("300000").compareTo(goal.amount))
        waitUntil { screen.isFinishing }
    }

    @Test
    fun goalWithoutCategoryIsNotSent() {
        Dashboard.manageAccount("savings", "manage_account_savings_goal_menu")
        val screen = Dashboard.next<AccountGoalActivity>()
        // At least two fields must exist before destructuring, since component2 on a shorter list
        // throws.
        waitUntil { SignIn.editTexts(screen.window.decorView).size >= 2 }
        val (name, amount) = SignIn.editTexts(screen.window.decorView)
        name.setText("No category")
        amount.requestFocus()
        amount.setText("5000")
        SignIn.clickText(screen, "savings_goal_create")
        Dashboard.waitFor(screen, "savings_goal_category_error")
        // With no category the error shows, no goal reaches the stub list and the form stays open.
        assertTrue(goals.none { it.accountId == savings.id } && !screen.isFinishing)
    }

    @Test
    fun reachedGoalOpensTheGoalAchievedScreen() {
        // Half the balance is already reached; dividing by 2 always terminates, so
        // BigDecimal.divide without a MathContext does not throw.
        goals.add(BankingGateway.Goal("goal-reached-1", savings.id, "Laptop", "other", savings.balance.divide(BigDecimal(2)), "ETB", null))
        Dashboard.open()
        val intent = SignIn.nextStarted(GoalActivity::class.java.name)
        assertEquals("goal_success", intent.getStringExtra("screen_name"))
        val screen = Dashboard.start(GoalActivity::class.java, intent)
        Dashboard.waitFor(screen, "goal_success_message")
        SignIn.clickText(screen, "goal_success_close")
        waitUntil { screen.isFinishing }
        // It shows once: the dashboard again lists the account without opening it.
        Dashboard.waitFor(Dashboard.reopen(), Dashboard.shownIban("savings"))
        // generateSequence drains the started activities until one is null; none of them may be
        // GoalActivity after the dashboard is opened again.
        assertTrue(generateSequence { shadowOf(screen.application).nextStartedActivity }.none { it.component?.className == GoalActivity::class.java.name })
    }

    @Test
    fun overdueGoalOffersToUpdateIt() {
        // Twice the balance with yesterday as the target date: unreached and overdue.
        goals.add(BankingGateway.Goal("goal-overdue-1", savings.id, "Car", "car", savings.balance * BigDecimal(2), "ETB",
            LocalDate.now().minusDays(1).toString()))
        Dashboard.open()
        val intent = SignIn.nextStarted(GoalActivity::class.java.name)
        assertEquals("goal_time_ran_out", intent.getStringExtra("screen_name"))
        val screen = Dashboard.start(GoalActivity::class.java, intent)
        SignIn.clickText(screen, "goal_time_ran_out_update")
        val update = SignIn.nextStarted(AccountGoalActivity::class.java.name)
        @Suppress("DEPRECATION")
        assertEquals("goal-overdue-1", (update.getSerializableExtra("key_account_goal") as AccountGoalViewModel.AccountGoalViewData).goal?.id)
        assertTrue(screen.isFinishing)
    }
}
