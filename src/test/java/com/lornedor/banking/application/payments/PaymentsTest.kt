package com.lornedor.banking.application.payments

import android.widget.EditText
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.branchlocator.withText
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.fetchAllAccounts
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

/** Moving money between one's own accounts, from the account card's deposit action to the executed payment. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    @Test
    fun internalTransferIsConfirmedWithTheSmsCodeAndMovesTheMoney() {
        SignIn.signIn()
        val (current, savings) = banking.accounts.filter { it.customerId == "C-1001" }
        val before = current.balance to savings.balance
        var accounts = emptyList<Account>()
        thread { accounts = fetchAllAccounts().data!!.accounts }.join()
        // As the account card's deposit button starts it: an internal transfer into that account.
        val intent = RoutingActionIntent.buildIntentForAction(app, RoutingActionIntent.ACTION.INTERNAL_TRANSFER)!!
            .putExtra(PaymentsDetailsActivity.KEY_SOURCE_INTERNAL_PAYMENT, true)
            .putExtra("key_account_to", accounts.first { it.id == savings.id })
        val details = Robolectric.buildActivity(PaymentsDetailsActivity::class.java, intent).setup().get()
        waitUntil { SignIn.editTexts(details.window.decorView).size >= 2 }
        val (amount, reference) = SignIn.editTexts(details.window.decorView)
        amount.type("1250.50")
        reference.type("Savings")
        val paymentsBefore = banking.payments.size // the stand-ins live as long as the JVM; other tests pay too
        details.window.decorView.clickText("payment_details_continue")

        waitUntil { banking.payments.size > paymentsBefore }
        val payment = banking.payments.last()
        assertEquals(listOf(current.id, savings.id, "PENDING_CONFIRMATION"), listOf(payment.from, payment.to, payment.status))
        val confirm = Robolectric.buildActivity(AddPaymentConfirmationActivity::class.java,
            SignIn.nextStarted(AddPaymentConfirmationActivity::class.java.name)).setup().get()
        waitUntil { confirm.window.decorView.withText("payment_confirmation_confirm") != null }
        val smsBefore = StubServers.shared.confirmables.smsOutbox.size
        confirm.window.decorView.clickText("payment_confirmation_confirm")
        SignIn.confirmWithPinAndSms(confirm, SignIn.PIN, smsBefore)

        SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)
        assertEquals("EXECUTED", payment.status)
        assertEquals(before.first - BigDecimal("1250.50") to before.second + BigDecimal("1250.50"), current.balance to savings.balance)
    }
}

/** Types into a form field as a user does: the field keeps the raw value while focused, and formats it on leaving. */
fun EditText.type(text: String) {
    requestFocus()
    setText(text)
    clearFocus()
}

