/*
 * Robolectric test that opens the full account list from the dashboard and checks that exactly the
 * accounts of customer C-1001 appear, then that a row leads to account details.
 */
package com.lornedor.banking.application.account

import com.lornedor.stubs.session.SignIn
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "View all" under the home accounts opens the list of all the customer's accounts (ShowAllAccountsFragment). */
@RunWith(RobolectricTestRunner::class)
class AllAccountsTest {

    @Test
    fun viewAllListsEveryAccountOfTheCustomerOnly() {
        val dashboard = Dashboard.open()
        SignIn.clickText(dashboard, "home_accounts_view_all")
        val all = SignIn.nextStarted()
        assertEquals("all_accounts_overview", all.getStringExtra("reference"))
        val screen = Dashboard.start(FragmentHostActivity::class.java, all)
        // Accounts are split by owner. Each IBAN is shown in groups of four, e.g. "ABCD1234EF"
        // becomes "ABCD 1234 EF". find returning null means another customer's IBAN is absent.
        val (own, others) = StubServers.shared.banking.accounts.partition { it.customerId == "C-1001" }
        own.forEach { Dashboard.waitFor(screen, it.iban.chunked(4).joinToString(" ")) }
        others.forEach { assertNull(Dashboard.find(screen.window.decorView, it.iban.chunked(4).joinToString(" "))) }

        // A row opens that account's details.
        SignIn.click(Dashboard.waitFor(screen, Dashboard.shownIban("savings")))
        assertEquals("account_details", SignIn.nextStarted().getStringExtra("reference"))
    }
}
