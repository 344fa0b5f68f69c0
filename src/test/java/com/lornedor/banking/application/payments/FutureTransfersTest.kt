package com.lornedor.banking.application.payments

import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText
import com.lornedor.banking.application.banking.transfer.view.futuretransfers.FutureTransfersActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.branchlocator.texts
import com.lornedor.banking.application.branchlocator.withText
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An account's future transfers (from its manage account menu): the scheduled ones the bank holds for it, each cancellable from its details. */
@RunWith(RobolectricTestRunner::class)
class FutureTransfersTest {
    private val banking get() = StubServers.shared.banking

    @Test
    fun aScheduledTransferIsListedAndCancelledFromItsDetails() {
        val current = banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        val payee = BankingGateway.Beneficiary("ben-future", "C-1001", "Abel Tesfaye", "4000000011", "pt-domestic", null, "active")
        val scheduled = BankingGateway.Payment("pay-future", "C-1001", "pt-domestic", current.id, payee.payeeIdentifier, payee.id,
            BigDecimal("300.00"), "ETB", "Rent", "2027-01-05", "RECEIVED") // scheduled for next year, received by the bank
        val executed = BankingGateway.Payment("pay-done", "C-1001", "pt-domestic", current.id, payee.payeeIdentifier, payee.id,
            BigDecimal("90.00"), "ETB", "Water", null, "EXECUTED")
        banking.beneficiaries.add(payee)
        banking.payments.addAll(listOf(scheduled, executed))
        try {
            Dashboard.manageAccount("current", "manage_account_future_transfers_menu")
            val list = Dashboard.start(FutureTransfersActivity::class.java, Dashboard.nextStarted())
            waitUntil { list.window.decorView.withText("Abel Tesfaye") != null }
            assertEquals(1, list.window.decorView.texts().count { it == "Abel Tesfaye" }) // the executed one is not listed

            list.window.decorView.clickText("Abel Tesfaye")
            val details = Robolectric.buildActivity(FragmentHostActivity::class.java, SignIn.nextStarted(FragmentHostActivity::class.java.name)).setup().get()
            SignIn.tapAndConfirm(details, localizeText("future_transfer_delete"), localizeText("scheduled_transfer_delete_confirm"))

            SignIn.nextStarted(ScreenAlertActivity::class.java.name)
            assertEquals("CANCELLED", scheduled.status)
        } finally {
            banking.payments.removeAll(listOf(scheduled, executed)) // other tests count the payments they make
        }
    }
}
