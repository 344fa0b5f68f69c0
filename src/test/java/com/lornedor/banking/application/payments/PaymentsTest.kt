package com.lornedor.banking.application.payments

import android.app.Activity
import android.widget.EditText
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.branchlocator.withText
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.fetchAllAccounts
import com.lornedor.foundation.apppin.unlockapppin.view.UnlockAppPinActivity
import com.lornedor.foundation.smsverification.ui.SMSVerificationActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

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
        details.window.decorView.clickText("payment_details_continue")

        waitUntil { banking.payments.isNotEmpty() }
        val payment = banking.payments.single()
        assertEquals(listOf(current.id, savings.id, "PENDING_CONFIRMATION"), listOf(payment.from, payment.to, payment.status))
        val confirm = Robolectric.buildActivity(AddPaymentConfirmationActivity::class.java,
            SignIn.nextStarted(AddPaymentConfirmationActivity::class.java.name)).setup().get()
        waitUntil { confirm.window.decorView.withText("payment_confirmation_confirm") != null }
        confirmWithSms(confirm) { confirm.window.decorView.clickText("payment_confirmation_confirm") }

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

/**
 * The confirmable action's steps on a device that is not trusted, after [start]: the app PIN
 * (appPinForNonTrustedDevice), then the code sent by SMS.
 */
fun confirmWithSms(screen: Activity, start: () -> Unit) {
    val outbox = StubServers.shared.confirmables.smsOutbox
    val sent = outbox.size
    start()
    val unlock = nextForResult(screen, UnlockAppPinActivity::class.java.name)
    val pin = Robolectric.buildActivity(UnlockAppPinActivity::class.java, unlock.intent).setup().get()
    SignIn.enterPin(pin, SignIn.PIN)
    waitUntil { pin.isFinishing }
    shadowOf(screen).receiveResult(unlock.intent, shadowOf(pin).resultCode, shadowOf(pin).resultIntent)

    val step = nextForResult(screen, SMSVerificationActivity::class.java.name)
    val sms = Robolectric.buildActivity(SMSVerificationActivity::class.java, step.intent).setup().get()
    waitUntil { outbox.size > sent && SignIn.editTexts(sms.window.decorView).isNotEmpty() }
    SignIn.editTexts(sms.window.decorView)[0].setText(outbox.last().code)
    SignIn.clickText(sms, "verify_otp_button")
    waitUntil { sms.isFinishing }
    shadowOf(screen).receiveResult(step.intent, shadowOf(sms).resultCode, shadowOf(sms).resultIntent)
}

/** The next screen [screen] starts for a result, of [className]; the started-screens list drops it too. */
private fun nextForResult(screen: Activity, className: String): ShadowActivity.IntentForResult {
    var found: ShadowActivity.IntentForResult? = null
    waitUntil { found = shadowOf(screen).nextStartedActivityForResult?.takeIf { it.intent.component?.className == className }; found != null }
    val started = shadowOf(RuntimeEnvironment.getApplication())
    if (started.peekNextStartedActivity()?.component?.className == className) started.nextStartedActivity
    return found!!
}
