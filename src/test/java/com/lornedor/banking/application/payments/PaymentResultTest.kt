package com.lornedor.banking.application.payments

import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The payment result screen (MultiPaymentsConfirmationActivity) that a confirmed payment opens: it
 * shows the screen of the status the bank gives the payment, and its back goes to the payments tab.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentResultTest {

    /** Moves [amount] between the customer's two accounts, confirmed: the result screen and the payment. */
    private fun transfer(amount: (BankingGateway.Account) -> BigDecimal): Pair<MultiPaymentsConfirmationActivity, BankingGateway.Payment> {
        val form = PaymentForm.form(PaymentForm.internalTransfer())
        val (from, to) = PaymentForm.ownAccounts(form)
        val payment = PaymentForm.submit(form, amount(from).toPlainString(), to = to.accountNo)
        PaymentForm.confirm()
        return Robolectric.buildActivity(MultiPaymentsConfirmationActivity::class.java,
            SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)).setup().get() to payment
    }

    @Test
    fun anExecutedPaymentShowsTheDoneScreenWhoseButtonAndBackOpenThePaymentsTab() {
        val (result, payment) = transfer { BigDecimal("10.00") }
        assertEquals("EXECUTED", payment.status)
        waitUntil { SignIn.shown(result, "payment_done_internal_title")?.isShown == true }
        SignIn.clickText(result, "global_close")
        assertEquals("multi_payment_screen", SignIn.nextStarted(BankingDashboardActivity::class.java.name).getStringExtra("key_source"))
        result.onBackPressedDispatcher.onBackPressed()
        assertEquals("multi_payment_screen", SignIn.nextStarted(BankingDashboardActivity::class.java.name).getStringExtra("key_source"))
    }

    @Test
    fun aPaymentTheBankRejectsShowsTheRejectedScreen() {
        val (result, payment) = transfer { it.balance + BigDecimal("1000") }
        assertEquals("REJECTED" to "insufficient_funds", payment.status to payment.reason)
        Dashboard.waitFor(result, "payments_payment_status_rejected_try_again") // the alert under the (hidden) title
    }
}
