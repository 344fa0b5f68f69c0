package com.lornedor.banking.application.account

import com.lornedor.banking.application.banking.account.view.chequebook.OrderChequebookActivity
import com.lornedor.banking.application.banking.account.view.managing.ManageAccountActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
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
        val dashboard = Dashboard.open()
        val current = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        Dashboard.click(Dashboard.waitFor(dashboard, Dashboard.shownIban("current")))
        val details = Dashboard.start(FragmentHostActivity::class.java, Dashboard.nextStarted())
        Dashboard.click(Dashboard.waitFor(details, "manage_account_label"))
        val manage = Dashboard.start(ManageAccountActivity::class.java, Dashboard.nextStarted())
        Dashboard.click(Dashboard.waitFor(manage, "manage_account_chequebook_menu"))
        val order = Dashboard.start(OrderChequebookActivity::class.java, SignIn.nextStarted(OrderChequebookActivity::class.java.name))

        val smsBefore = StubServers.shared.confirmables.smsOutbox.size
        Dashboard.click(Dashboard.waitFor(order, "order_chequebook_button"))
        SignIn.confirmWithPinAndSms(order, SignIn.PIN, smsBefore)

        assertEquals("ordered", StubServers.shared.banking.chequebooks.last { it.accountId == current.id }.status)
        assertEquals("order_chequebook_done", SignIn.nextStarted(null).getStringExtra("screen_name"))
    }
}
