package com.lornedor.banking.application.payments

import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.branchlocator.withText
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
import org.robolectric.RuntimeEnvironment
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText

/**
 * The payment result screen (MultiPaymentsConfirmationActivity) that a confirmed payment opens: it
 * shows the screen of the status the bank gives the payment, and its back goes to the payments tab.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentResultTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    /** Moves [amount] from the current account to the savings account, confirmed: the result screen and the payment. */
    private fun transfer(amount: (BankingGateway.Account) -> BigDecimal): Pair<MultiPaymentsConfirmationActivity, BankingGateway.Payment> {
        val accounts = PaymentForm.signInWithAccounts()
        val (current, savings) = banking.accounts.filter { it.customerId == "C-1001" }
        val intent = RoutingActionIntent.buildIntentForAction(app, RoutingActionIntent.ACTION.INTERNAL_TRANSFER)!!
            .putExtra(PaymentsDetailsActivity.KEY_SOURCE_INTERNAL_PAYMENT, true).putExtra("key_account_to", accounts.first { it.id == savings.id })
        val payment = PaymentForm.submit(intent, amount(current).toPlainString())
        PaymentForm.confirm()
        return Robolectric.buildActivity(MultiPaymentsConfirmationActivity::class.java,
            SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)).setup().get() to payment
    }

    @Test
    fun anExecutedPaymentShowsTheDoneScreenWhoseBackOpensThePaymentsTab() {
        val (result, payment) = transfer { BigDecimal("10.00") }
        assertEquals("EXECUTED", payment.status)
        waitUntil { result.window.decorView.withText(localizeText("payment_done_title")) != null }
        result.onBackPressedDispatcher.onBackPressed()
        assertEquals("multi_payment_screen", SignIn.nextStarted(BankingDashboardActivity::class.java.name).getStringExtra("key_source"))
    }

    @Test
    fun aPaymentTheBankRejectsShowsTheRejectedScreen() {
        val (result, payment) = transfer { it.balance + BigDecimal("1000") }
        assertEquals("REJECTED" to "insufficient_funds", payment.status to payment.reason)
        waitUntil { result.window.decorView.withText(localizeText("payment_rejected_title")) != null }
    }
}
