package com.lornedor.banking.application.payments

import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.branchlocator.withText
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.fetchAllAccounts
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The payment result screen (MultiPaymentsConfirmationActivity) that a confirmed payment opens: it
 * shows the screen of the status the bank gives the payment, and its back goes to the payments tab.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentResultTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    /** Moves [amount] from the current account to the savings account, confirmed; the result screen and the payment. */
    private fun transfer(amount: (BankingGateway.Account) -> BigDecimal): Pair<MultiPaymentsConfirmationActivity, BankingGateway.Payment> {
        SignIn.signIn()
        val (current, savings) = banking.accounts.filter { it.customerId == "C-1001" }
        var accounts = emptyList<Account>()
        thread { accounts = fetchAllAccounts().data!!.accounts }.join()
        val intent = RoutingActionIntent.buildIntentForAction(app, RoutingActionIntent.ACTION.INTERNAL_TRANSFER)!!
            .putExtra(PaymentsDetailsActivity.KEY_SOURCE_INTERNAL_PAYMENT, true).putExtra("key_account_to", accounts.first { it.id == savings.id })
        val details = Robolectric.buildActivity(PaymentsDetailsActivity::class.java, intent).setup().get()
        waitUntil { SignIn.editTexts(details.window.decorView).size >= 2 }
        SignIn.editTexts(details.window.decorView)[0].type(amount(current).toPlainString())
        val paymentsBefore = banking.payments.size
        details.window.decorView.clickText("payment_details_continue")
        waitUntil { banking.payments.size > paymentsBefore }
        val confirm = Robolectric.buildActivity(AddPaymentConfirmationActivity::class.java,
            SignIn.nextStarted(AddPaymentConfirmationActivity::class.java.name)).setup().get()
        waitUntil { confirm.window.decorView.withText("payment_confirmation_confirm") != null }
        val smsBefore = StubServers.shared.confirmables.smsOutbox.size
        confirm.window.decorView.clickText("payment_confirmation_confirm")
        SignIn.confirmWithPinAndSms(confirm, SignIn.PIN, smsBefore)
        val result = Robolectric.buildActivity(MultiPaymentsConfirmationActivity::class.java,
            SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)).setup().get()
        return result to banking.payments.last()
    }

    @Test
    fun anExecutedPaymentShowsTheDoneScreenWhoseBackOpensThePaymentsTab() {
        val (result, payment) = transfer { BigDecimal("10.00") }
        assertEquals("EXECUTED", payment.status)
        waitUntil { result.window.decorView.withText("payment_done_title") != null }
        result.onBackPressedDispatcher.onBackPressed()
        assertEquals("multi_payment_screen", SignIn.nextStarted(BankingDashboardActivity::class.java.name).getStringExtra("key_source"))
    }

    @Test
    fun aPaymentTheBankRejectsShowsTheRejectedScreen() {
        val (result, payment) = transfer { it.balance + BigDecimal("1000") }
        assertEquals("REJECTED" to "insufficient_funds", payment.status to payment.reason)
        waitUntil { result.window.decorView.withText("payment_rejected_title") != null }
    }
}
