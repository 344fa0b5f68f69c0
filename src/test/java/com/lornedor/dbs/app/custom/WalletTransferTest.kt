/*
 * Each test taps a home entry, submits the payment form the tap opens, confirms it with the PIN
 * and then polls until the stub gateway marks the payment EXECUTED. After that it checks that the
 * paying account lost exactly the amount typed.
 */
package com.lornedor.dbs.app.custom

import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.payments.PaymentForm
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home screen's mobile-wallet transfer (its "telebirr" entry): the payment form of the
 * payment type the remote config names, to a phone number, confirmed by the app PIN and the SMS
 * code; the account is debited. The m-pesa menu's wallet transfer likewise.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTransferTest {

    /**
     * A getter, so every read goes to the shared stub servers again.
     */
    private val banking get() = StubServers.shared.banking

    @Test
    fun walletTransferIsConfirmedAndDebitsTheAccount() {
        val intent = Dashboard.tap(Dashboard.open(), "home_telebirr_title")
        // The payment is recorded by the gateway already at submission; it stays
        // PENDING_CONFIRMATION until the PIN and SMS steps.
        val payment = PaymentForm.submit(intent, "+251911000009", "300")
        assertEquals(listOf("telebirr_transfer", "+251911000009", "PENDING_CONFIRMATION"), listOf(payment.paymentTypeId, payment.to, payment.status))
        val from = banking.accounts.first { it.id == payment.from }
        // The balance is read after submission and before confirming, so only the confirmation's
        // debit counts, e.g. 1000 becomes 700.
        val before = from.balance
        PaymentForm.confirm(SignIn.PIN)

        // The execution completes asynchronously, so the test polls for it before reading the
        // balance.
        waitUntil { payment.status == "EXECUTED" }
        assertEquals(before - BigDecimal("300"), from.balance)
        Dashboard.waitFor(Dashboard.next<MultiPaymentsConfirmationActivity>(), "sent to +251911000009")
    }

    @Test
    fun mPesaTransferFromItsMenuDebitsTheAccount() {
        // The wallet entry's intent is started explicitly as HomeSubMenuActivity, whose transfer
        // item opens the same kind of payment form.
        val menu = Dashboard.start(HomeSubMenuActivity::class.java, Dashboard.tap(Dashboard.open(), "home_wallet_title"))
        val intent = Dashboard.tap(menu, "wallet_transfer_title")
        val payment = PaymentForm.submit(intent, "+254712000009", "150")
        assertEquals(listOf("mpesa_wallet_transfer", "+254712000009"), listOf(payment.paymentTypeId, payment.to))
        val from = banking.accounts.first { it.id == payment.from }
        val before = from.balance
        PaymentForm.confirm(SignIn.PIN)

        waitUntil { payment.status == "EXECUTED" }
        assertEquals(before - BigDecimal("150"), from.balance)
    }
}
