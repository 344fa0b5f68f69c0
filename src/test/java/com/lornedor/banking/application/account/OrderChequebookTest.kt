/*
 * Robolectric test that orders a chequebook for the current account of C-1001 through manage
 * account, confirms it and checks the stub bank and the next screen.
 */
package com.lornedor.banking.application.account

import com.lornedor.banking.application.banking.account.view.chequebook.OrderChequebookActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Manage account > order a chequebook: confirmed with the app PIN and the SMS code, the order reaches the bank. */
@RunWith(RobolectricTestRunner::class)
class OrderChequebookTest {

    @Test
    fun confirmedOrderReachesTheBank() {
        val current = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        Dashboard.manageAccount("current", "manage_account_chequebook_menu")
        val order = Dashboard.next<OrderChequebookActivity>()

        SignIn.tapAndConfirm(order, "order_chequebook_button")

        // The last chequebook of the account is checked, so orders left in the shared stub state
        // by other tests don't matter; it must be "ordered" and the done screen started.
        assertEquals("ordered", StubServers.shared.banking.chequebooks.last { it.accountId == current.id }.status)
        assertEquals("order_chequebook_done", SignIn.nextStarted().getStringExtra("screen_name"))
    }
}
