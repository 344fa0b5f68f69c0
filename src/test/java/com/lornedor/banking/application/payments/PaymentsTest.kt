package com.lornedor.banking.application.payments

import android.widget.EditText
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Moving money between one's own accounts, from the account card's deposit action to the executed payment. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    @Test
    fun internalTransferIsConfirmedWithTheSmsCodeAndMovesTheMoney() {
        val accounts = PaymentForm.signInWithAccounts()
        val (current, savings) = banking.accounts.filter { it.customerId == "C-1001" }
        val before = current.balance to savings.balance
        // As the account card's deposit button starts it: an internal transfer into that account.
        val intent = RoutingActionIntent.buildIntentForAction(app, RoutingActionIntent.ACTION.INTERNAL_TRANSFER)!!
            .putExtra(PaymentsDetailsActivity.KEY_SOURCE_INTERNAL_PAYMENT, true)
            .putExtra("key_account_to", accounts.first { it.id == savings.id })
        val payment = PaymentForm.submit(intent, "1250.50", "Savings")
        assertEquals(listOf(current.id, savings.id, "PENDING_CONFIRMATION"), listOf(payment.from, payment.to, payment.status))
        PaymentForm.confirm()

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

