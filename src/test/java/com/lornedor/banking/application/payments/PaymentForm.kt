package com.lornedor.banking.application.payments

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.banking.transfer.view.accountselection.AccountSelectionActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.time.LocalDate
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The payment tests' shared steps: the payment form (from the payments tab), its account selection, its confirmation screen. */
object PaymentForm {
    private val banking get() = StubServers.shared.banking

    /** The payment form's intent as the payments tab's "transfer between my accounts" button starts it. */
    fun internalTransfer(): Intent {
        val payments = Dashboard.tab(1)
        SignIn.clickText(payments, "payments_internal_transfer")
        return SignIn.nextStarted(PaymentsDetailsActivity::class.java.name)
    }

    /** The payment form of [intent], once its fields and the account it pays from show. */
    fun form(intent: Intent): PaymentsDetailsActivity {
        val form = Robolectric.buildActivity(PaymentsDetailsActivity::class.java, intent).setup().get()
        waitUntil { SignIn.editTexts(form.window.decorView).isNotEmpty() && SignIn.shown(form, SignIn.text("payment_details_from_title")) != null }
        return form
    }

    /** Taps [side] of [form]'s from/to panel (the from account's number, or "payment_details_to_title"): the account selection it opens; [accountNo] chosen there goes back to the form. */
    fun chooseAccount(form: PaymentsDetailsActivity, side: String, accountNo: String? = null): AccountSelectionActivity {
        SignIn.clickText(form, SignIn.text(side))
        val request = SignIn.nextStarted(AccountSelectionActivity::class.java.name)
        val picker = Robolectric.buildActivity(AccountSelectionActivity::class.java, request).setup().get()
        accountNo ?: return picker
        waitUntil { SignIn.shown(picker, accountNo) != null }
        SignIn.clickText(picker, accountNo)
        SignIn.clickText(picker, SignIn.text("account_selection_confirm"))
        shadowOf(form).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return picker
    }

    /** The customer's account that [form] pays from (the one it shows) and the other one. */
    fun ownAccounts(form: PaymentsDetailsActivity): Pair<BankingGateway.Account, BankingGateway.Account> {
        val own = banking.accounts.filter { it.customerId == "C-1001" }
        val (from, other) = own.partition { SignIn.shown(form, it.accountNo) != null }
        return from.single() to other.single()
    }

    /** Opens the payment form of [intent], types [values] into its fields in order and continues: the payment the bank got. */
    fun submit(intent: Intent, vararg values: String): BankingGateway.Payment = submit(form(intent), *values)

    /**
     * Sets [form]'s "to" side to the account [to], if given, types [values] into its fields in order, picks [date] in its
     * calendar, if given, and continues: the payment the bank got.
     */
    fun submit(form: PaymentsDetailsActivity, vararg values: String, to: String? = null, date: LocalDate? = null): BankingGateway.Payment {
        to?.let { chooseAccount(form, "payment_details_to_title", it) }
        waitUntil { SignIn.editTexts(form.window.decorView).size >= values.size }
        SignIn.editTexts(form.window.decorView).zip(values).forEach { (field, value) -> field.type(value) }
        date?.let { d -> // the date field (the last untyped one) takes no typing: a tap opens its calendar
            SignIn.editTexts(form.window.decorView).last { !it.isFocusable }.performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            shadowOf(Looper.getMainLooper()).idle() // the dialog hands the date over through the main looper
        }
        val before = banking.payments.size // the stand-ins live as long as the JVM; other tests pay too
        SignIn.clickText(form, "payment_details_continue")
        waitUntil { banking.payments.size > before }
        return banking.payments.last()
    }

    /** The confirmation screen the form opened, once it shows [shown]: its confirm button, then the app PIN and the SMS code. */
    fun confirm(pin: String = SignIn.PIN, shown: String? = null) {
        val confirm = Robolectric.buildActivity(AddPaymentConfirmationActivity::class.java,
            SignIn.nextStarted(AddPaymentConfirmationActivity::class.java.name)).setup().get()
        shown?.let { waitUntil { SignIn.shown(confirm, it) != null } }
        SignIn.tapAndConfirm(confirm, "payment_confirmation_confirm", pin = pin)
    }
}
