package com.lornedor.banking.application.account

import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The accounts on the home tab: an account opens its details with the account's transactions. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    @Test
    fun homeAccountOpensDetailsWithTransactions() {
        val dashboard = Dashboard.open()
        Dashboard.click(Dashboard.waitFor(dashboard, Dashboard.shownIban("savings")))
        val details = Dashboard.nextStarted()
        assertEquals("account_details", details.getStringExtra("reference"))
        val screen = Dashboard.start(FragmentHostActivity::class.java, details)
        Dashboard.waitFor(screen, "Example Employer")
        Dashboard.waitFor(screen, "Corner Market")
    }
}
