package com.lornedor.banking.application.payments

import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.banking.transfer.view.futuretransfers.FutureTransfersActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.branchlocator.texts
import com.lornedor.banking.application.branchlocator.withText
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An account's future transfers: the scheduled ones the bank holds for it (a transfer for a later date among them), each cancellable from its details. */
@RunWith(RobolectricTestRunner::class)
class FutureTransfersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    @Test
    fun aScheduledTransferIsListedAndCancelledFromItsDetails() {
        val accounts = PaymentForm.signInWithAccounts()
        val current = banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        val payee = BankingGateway.Beneficiary("ben-future", "C-1001", "Abel Tesfaye", "4000000011", "pt-domestic", null, "active")
        val scheduled = BankingGateway.Payment("pay-future", "C-1001", "pt-domestic", current.id, payee.payeeIdentifier, payee.id,
            BigDecimal("300.00"), "ETB", "Rent", "2027-01-05", "RECEIVED") // scheduled for next year, received by the bank
        val executed = BankingGateway.Payment("pay-done", "C-1001", "pt-domestic", current.id, payee.payeeIdentifier, payee.id,
            BigDecimal("90.00"), "ETB", "Water", null, "EXECUTED")
        banking.beneficiaries.add(payee)
        banking.payments.addAll(listOf(scheduled, executed))
        try {
            val list = futureTransfers(accounts.first { it.id == current.id })
            waitUntil { list.window.decorView.withText("Abel Tesfaye") != null }
            assertEquals(1, list.window.decorView.texts().count { it == "Abel Tesfaye" }) // the executed one is not listed

            list.window.decorView.clickText("Abel Tesfaye")
            val details = Robolectric.buildActivity(FragmentHostActivity::class.java, SignIn.nextStarted(FragmentHostActivity::class.java.name)).setup().get()
            SignIn.tapAndConfirm(details, "future_transfer_delete", "scheduled_transfer_delete_confirm")

            SignIn.nextStarted(ScreenAlertActivity::class.java.name)
            assertEquals("CANCELLED", scheduled.status)
        } finally {
            banking.payments.removeAll(listOf(scheduled, executed)) // other tests count the payments they make
        }
    }

    @Test
    fun aTransferForALaterDateEndsOnTheScheduledScreenAndIsListed() {
        val accounts = PaymentForm.signInWithAccounts()
        val (current, savings) = banking.accounts.filter { it.customerId == "C-1001" }
        val before = current.balance
        val intent = RoutingActionIntent.buildIntentForAction(app, RoutingActionIntent.ACTION.INTERNAL_TRANSFER)!!
            .putExtra(PaymentsDetailsActivity.KEY_SOURCE_INTERNAL_PAYMENT, true).putExtra("key_account_to", accounts.first { it.id == savings.id })
        val payment = PaymentForm.submit(intent, "75.00", "Books", date = LocalDate.now().plusDays(10))
        try {
            PaymentForm.confirm()
            val result = Robolectric.buildActivity(MultiPaymentsConfirmationActivity::class.java,
                SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)).setup().get()
            waitUntil { result.window.decorView.withText("payment_scheduled_transfer_title") != null }
            assertEquals("RECEIVED" to before, payment.status to current.balance) // the money moves on its date

            val list = futureTransfers(accounts.first { it.id == current.id })
            waitUntil { list.window.decorView.withText(savings.name ?: savings.productName) != null }
        } finally {
            banking.payments.remove(payment)
        }
    }

    /** The future transfers of [account] as its manage menu opens them (the account's screens hold it in the AccountController). */
    private fun futureTransfers(account: Account): FutureTransfersActivity {
        GlobalContext.get().get<AccountController>().setAccount(account)
        val intent = RoutingActionIntent.getIntent(app, "future_transfers")!!.putExtra("key_from_manage_account", true)
        return Robolectric.buildActivity(FutureTransfersActivity::class.java, intent).setup().get()
    }
}
