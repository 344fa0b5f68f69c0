package com.lornedor.banking.application.payments

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.fetchAllAccounts
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.time.LocalDate
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The payment tests' shared steps: the signed-in customer's accounts, the payment form, its confirmation screen. */
object PaymentForm {
    private val banking get() = StubServers.shared.banking

    /** Signs in and fetches the customer's accounts as the app does (the payment screens take them in their intents). */
    fun signInWithAccounts(): List<Account> {
        SignIn.signIn()
        var accounts = emptyList<Account>()
        thread { accounts = fetchAllAccounts().data!!.accounts }.join()
        return accounts
    }

    /** Opens the payment form of [intent], types [values] into its fields in order, picks [date] in its calendar, and continues: the payment the bank got. */
    fun submit(intent: Intent, vararg values: String, date: LocalDate? = null): BankingGateway.Payment {
        val form = Robolectric.buildActivity(PaymentsDetailsActivity::class.java, intent).setup().get()
        waitUntil { SignIn.editTexts(form.window.decorView).size >= values.size }
        SignIn.editTexts(form.window.decorView).zip(values).forEach { (field, value) -> field.type(value) }
        date?.let { d -> // the date field takes no typing: a tap opens its calendar
            SignIn.editTexts(form.window.decorView).single { !it.isFocusable }.performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            shadowOf(Looper.getMainLooper()).idle() // the dialog hands the date over through the main looper
        }
        val before = banking.payments.size // the stand-ins live as long as the JVM; other tests pay too
        form.window.decorView.clickText("payment_details_continue")
        waitUntil { banking.payments.size > before }
        return banking.payments.last()
    }

    /** The confirmation screen the form opened: its confirm button, then the app PIN and the SMS code. */
    fun confirm(pin: String = SignIn.PIN) {
        val confirm = Robolectric.buildActivity(AddPaymentConfirmationActivity::class.java,
            SignIn.nextStarted(AddPaymentConfirmationActivity::class.java.name)).setup().get()
        SignIn.tapAndConfirm(confirm, "payment_confirmation_confirm", pin = pin)
    }
}
