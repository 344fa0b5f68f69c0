/*
 * Checks both buttons of the products tab. Each click's intent carries a "reference" extra naming
 * the list, and starting a FragmentHostActivity with that intent must show a known product name.
 * The dashboard stays the same activity for both clicks, and nextStarted returns each recorded
 * intent in turn.
 */
package com.lornedor.banking.application.products

import com.lornedor.stubs.session.SignIn
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The products tab opens the term deposits and the loans screens, which list the customer's contracts. */
@RunWith(RobolectricTestRunner::class)
class ProductsTest {

    @Test
    fun productsTabOpensTermDepositsAndLoans() {
        val dashboard = Dashboard.tab(3)

        SignIn.clickText(dashboard, "products_term_deposits")
        val deposits = SignIn.nextStarted()
        assertEquals("term_deposits", deposits.getStringExtra("reference"))
        Dashboard.waitFor(Dashboard.start(FragmentHostActivity::class.java, deposits), "Fixed deposit 12 months")

        SignIn.clickText(dashboard, "products_loans")
        val loans = SignIn.nextStarted()
        assertEquals("loans", loans.getStringExtra("reference"))
        Dashboard.waitFor(Dashboard.start(FragmentHostActivity::class.java, loans), "Personal loan")
    }
}
