package com.lornedor.banking.application.products

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.loans.view.manage.ChangeLoanNameActivity
import com.lornedor.banking.application.banking.loans.view.manage.ManageLoanActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The products tab: term deposits and loans, each listing the customer's contracts; a loan's new name. */
@RunWith(RobolectricTestRunner::class)
class ProductsTest {

    @Test
    fun productsTabOpensTermDepositsAndLoans() {
        val dashboard = Dashboard.open()
        Dashboard.bar(dashboard).selectedItemId = 3

        Dashboard.click(Dashboard.waitFor(dashboard, BankingLowcodeHelper.localizeText("products_term_deposits")))
        val deposits = Dashboard.nextStarted()
        assertEquals("term_deposits", deposits.getStringExtra("reference"))
        Dashboard.waitFor(Dashboard.start(FragmentHostActivity::class.java, deposits), "Fixed deposit 12 months")

        Dashboard.click(Dashboard.waitFor(dashboard, BankingLowcodeHelper.localizeText("products_loans")))
        val loans = Dashboard.nextStarted()
        assertEquals("loans", loans.getStringExtra("reference"))
        Dashboard.waitFor(Dashboard.start(FragmentHostActivity::class.java, loans), "Personal loan")
    }

    @Test
    fun loanIsRenamedFromItsManageScreen() {
        SignIn.signIn()
        val app = RuntimeEnvironment.getApplication()
        val loans = Dashboard.start(FragmentHostActivity::class.java, RoutingActionIntent.getIntent(app, "loans")!!)
        Dashboard.click(Dashboard.waitFor(loans, "Personal loan"))
        val manage = Dashboard.nextStarted()
        assertEquals(ManageLoanActivity::class.java.name, manage.component?.className)
        val manageScreen = Dashboard.start(ManageLoanActivity::class.java, manage)
        Dashboard.click(Dashboard.waitFor(manageScreen, BankingLowcodeHelper.localizeText("loan_change_name")))
        val change = Dashboard.nextStarted()
        val changeScreen = Dashboard.start(ChangeLoanNameActivity::class.java, change)
        waitUntil { SignIn.editTexts(changeScreen.window.decorView).isNotEmpty() }
        SignIn.editTexts(changeScreen.window.decorView)[0].setText("Family car loan")
        Dashboard.click(Dashboard.waitFor(changeScreen, BankingLowcodeHelper.localizeText("global_save")))
        waitUntil { StubServers.shared.banking.contracts.first { it.id == "loan-1" }.name == "Family car loan" }
        waitUntil { changeScreen.isFinishing }
    }
}
