package com.lornedor.dbs.app.custom

import android.content.Intent
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.branchlocator.withText
import com.lornedor.banking.application.payments.type
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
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
import org.robolectric.Shadows.shadowOf

/**
 * The home screen's mobile-wallet transfer (custom action "telebirr"): the payment form of the
 * payment type the remote config names, to a phone number, confirmed by the app PIN and the SMS
 * code; the account is debited.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTransferTest {

    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    @Test
    fun walletTransferIsConfirmedAndDebitsTheAccount() {
        val signedIn = SignIn.signIn()
        ApplicationConfiguration.getInstance().lowCodeDependencies!!.actionProvider!!.execute("telebirr", app, null, "Title")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(app).nextStartedActivity
        while (shadowOf(app).nextStartedActivity != null) Unit // one start per remote config adapter the JVM's tests registered
        val details = Robolectric.buildActivity(PaymentsDetailsActivity::class.java, intent).setup().get()
        waitUntil { SignIn.editTexts(details.window.decorView).size >= 2 }
        val (phone, amount) = SignIn.editTexts(details.window.decorView)
        phone.type("+251911000009")
        amount.type("300")
        val paymentsBefore = banking.payments.size
        details.window.decorView.clickText("payment_details_continue")

        waitUntil { banking.payments.size > paymentsBefore }
        val payment = banking.payments.last()
        assertEquals(listOf("telebirr_transfer", "+251911000009", "PENDING_CONFIRMATION"), listOf(payment.paymentTypeId, payment.to, payment.status))
        val from = banking.accounts.first { it.id == payment.from }
        val before = from.balance
        val confirm = Robolectric.buildActivity(AddPaymentConfirmationActivity::class.java,
            SignIn.nextStarted(AddPaymentConfirmationActivity::class.java.name)).setup().get()
        waitUntil { confirm.window.decorView.withText("payment_confirmation_confirm") != null }
        val smsBefore = StubServers.shared.confirmables.smsOutbox.size
        confirm.window.decorView.clickText("payment_confirmation_confirm")
        SignIn.confirmWithPinAndSms(confirm, signedIn.pin, smsBefore)

        waitUntil { payment.status == "EXECUTED" }
        assertEquals(before - BigDecimal("300"), from.balance)
    }
}
