/*
 * Robolectric tests of transaction details on the current account of C-1001: a booked transaction
 * has no cancel action, while a payment dated ahead can be cancelled after confirmation, which the
 * stub bank records.
 */
package com.lornedor.banking.application.account

import android.app.Activity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A transaction of the account opens its details (TransactionDetailFragment); a scheduled payment can be cancelled there. */
@RunWith(RobolectricTestRunner::class)
class TransactionDetailTest {

    /**
     * Payments this test put into the shared stub list, so only these are removed afterwards.
     */
    private val added = mutableListOf<BankingGateway.Payment>()

    /** The stand-in outlives a test: the scheduled payment leaves its list again. */
    @After
    fun removeAddedPayments() {
        StubServers.shared.banking.payments.removeAll(added)
    }

    @Test
    fun bookedTransactionShowsDetailsWithoutCancel() {
        val details = Dashboard.accountDetails("current")
        SignIn.click(Dashboard.waitFor(details, "Corner Market"))
        val screen = openDetail()
        Dashboard.waitFor(screen, "Grocery store")
        // find must return null, so the cancel label is not anywhere in the view tree.
        assertNull(Dashboard.find(screen.window.decorView, "transaction_cancel_payment"))
    }

    @Test
    fun scheduledPaymentIsCancelledAfterConfirmation() {
        val current = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        // Dated ten days ahead with status RECEIVED; its row is found by the counterparty IBAN
        // text.
        val payment = BankingGateway.Payment("pay-sched-1", "C-1001", "pt-domestic", current.id, "ET00EXMP7777777777", null,
            BigDecimal("1200"), "ETB", "Rent", LocalDate.now().plusDays(10).toString(), status = "RECEIVED")
        StubServers.shared.banking.payments.add(payment)
        added += payment
        val details = Dashboard.accountDetails("current")
        SignIn.click(Dashboard.waitFor(details, "ET00EXMP7777777777"))
        val screen = openDetail()
        SignIn.tapAndConfirm(screen, "transaction_cancel_payment", "payment_cancel_confirm")

        waitUntil { payment.status == "CANCELLED" }
        // Cancelling must set the stub status to CANCELLED and leave RESULT_OK on the detail
        // screen for its caller.
        waitUntil { shadowOf(screen).resultCode == Activity.RESULT_OK }
    }

    /**
     * Shared by both tests: the tapped row must have started a transaction_details intent, which
     * is then run in a FragmentHostActivity.
     */
    private fun openDetail(): FragmentHostActivity {
        val intent = SignIn.nextStarted()
        assertEquals("transaction_details", intent.getStringExtra("reference"))
        return Dashboard.start(FragmentHostActivity::class.java, intent)
    }
}
