package com.lornedor.banking.application.payees

import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeConfirmationActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.payments.type
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText

/**
 * Adding a payee: the form built from the payment type's payee attributes (from the API), its
 * "continue" posts the payee, and the confirmation screen confirms it through a confirmable action.
 */
@RunWith(RobolectricTestRunner::class)
class AddPayeeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    @Test
    fun addPayeeThenConfirmWithTheSmsCode() {
        SignIn.signIn()
        val intent = RoutingActionIntent.getIntent(app, "add_payee")!!
            .putExtra("key_payment_type_id", "pt-domestic").putExtra("key_payment_type", "domestic_transfer")
            .putExtra("key_payment_type_currency", "ETB")
        val add = Robolectric.buildActivity(AddPayeeActivity::class.java, intent).setup().get()
        waitUntil { SignIn.editTexts(add.window.decorView).size == 3 }
        val (holder, account) = SignIn.editTexts(add.window.decorView)
        holder.type("Tigist Alemu")
        account.type("2000 0001 77")
        add.window.decorView.clickText(localizeText("add_payee_continue"))

        waitUntil { banking.beneficiaries.any { it.accountHolder == "Tigist Alemu" } }
        val payee = banking.beneficiaries.first { it.accountHolder == "Tigist Alemu" }
        assertEquals("2000000177" to "pending", payee.payeeIdentifier to payee.state)
        val confirmIntent = SignIn.nextStarted(AddPayeeConfirmationActivity::class.java.name)
        assertEquals(payee.id, confirmIntent.getStringExtra("key_payee_id"))

        val confirm = Robolectric.buildActivity(AddPayeeConfirmationActivity::class.java, confirmIntent).setup().get()
        SignIn.tapAndConfirm(confirm, localizeText("payee_confirmation_confirm"))

        val done = SignIn.nextStarted(ScreenAlertActivity::class.java.name)
        assertEquals("Tigist Alemu", done.getStringExtra("account_holder"))
        assertEquals("active", payee.state) // listed from now on
    }
}
