package com.lornedor.banking.application.payments

import android.widget.EditText
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.stubs.session.SignIn
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Moving money between one's own accounts, from the payments tab's transfer button to the executed payment. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    @Test
    fun internalTransferIsConfirmedWithTheSmsCodeAndMovesTheMoney() {
        val form = PaymentForm.form(PaymentForm.internalTransfer())
        val (from, to) = PaymentForm.ownAccounts(form)
        val before = from.balance to to.balance
        val payment = PaymentForm.submit(form, "1250.50", "Savings", to = to.accountNo)
        assertEquals(listOf(from.id, to.id, "PENDING_CONFIRMATION"), listOf(payment.from, payment.to, payment.status))
        PaymentForm.confirm(shown = "Savings")

        SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)
        assertEquals("EXECUTED", payment.status)
        assertEquals(before.first - BigDecimal("1250.50") to before.second + BigDecimal("1250.50"), from.balance to to.balance)
    }
}

/** Types into a form field as a user does: the field keeps the raw value while focused, and formats it on leaving. */
fun EditText.type(text: String) {
    requestFocus()
    setText(text)
    clearFocus()
}
