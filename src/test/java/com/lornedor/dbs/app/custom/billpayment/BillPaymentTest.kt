package com.lornedor.dbs.app.custom.billpayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lornedor.stubs.session.texts
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayBill2FAActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayBillConfirmationActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayBillSuccessActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayNewBillActivity
import com.lornedor.dbs.app.custom.billpayment.view.SelectWaterBillProviderActivity
import com.lornedor.dbs.app.custom.billpayment.view.widgets.FromToPanelView
import com.lornedor.dbs.app.custom.billpayment.view.widgets.FromToPanelWidgetViewModel
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Bill payment for a signed-in customer, from the home screen's bill payment entry: water biller, its first
 * provider, the open bill the bill-payment server holds for the customer code, the account to pay
 * from, confirmation by app PIN and SMS code; the account is debited, the bill paid, its receipt PDF shared and Done goes home;
 * the school fees form's optional fields labelled, the student's bill paid by student ID; an airtime top-up for the phone number typed, of the amount typed;
 * a customer code with no open bill shows the bill-payment server's message.
 */
@RunWith(RobolectricTestRunner::class)
class BillPaymentTest {

    private val app = RuntimeEnvironment.getApplication()
    private val stubs = StubServers.shared

    private fun text(key: String) = LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, key)

    private fun click(activity: Activity, key: String) = SignIn.clickText(activity, text(key))

    private inline fun <reified T : Activity> next(from: Activity? = null): T {
        val intent = try { SignIn.nextStarted(T::class.java.name) } catch (e: IllegalStateException) {
            error("no ${T::class.java.simpleName}: ${e.message}; ${from?.javaClass?.simpleName} shows ${from?.let { it.window.decorView.texts() }}, toast ${ShadowToast.getTextOfLatestToast()}")
        }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Types [code] into [form]'s field [field] and continues; pays [amount] from the first account, confirmed by the app PIN and the SMS code. */
    private fun pay(form: PayBillActivity, code: String, amount: String, field: Int = 0): PayBillSuccessActivity {
        waitUntil { SignIn.editTexts(form.window.decorView).isNotEmpty() }
        SignIn.editTexts(form.window.decorView)[field].setText(code)
        click(form, "global_continue")
        val confirmation = next<PayBillConfirmationActivity>(form)
        waitUntil { SignIn.findText(confirmation.window.decorView, account.accountNo) != null }
        SignIn.editTexts(confirmation.window.decorView)[0].setText(amount)
        val smsBefore = stubs.confirmables.smsOutbox.size
        click(confirmation, "bill_payment_confirm_button")
        // The app PIN first (the device is not trusted), then the SMS code.
        val twoFactor = next<PayBill2FAActivity>(confirmation)
        SignIn.confirmWithPinAndSms(twoFactor, SignIn.PIN, smsBefore)
        return next<PayBillSuccessActivity>(twoFactor)
    }

    private val account get() = stubs.banking.accounts.first { it.customerId == "C-1001" }

    private fun billers() = Dashboard.start(PayNewBillActivity::class.java, Dashboard.tap(Dashboard.open(), "bill_payment_pay_new_bill_title"))

    private fun airtimeConfirmation(number: String): PayBillConfirmationActivity {
        val billers = billers()
        click(billers, "bill_payment_airtime_ethio_telecom")
        val form = next<PayBillActivity>(billers)
        waitUntil { SignIn.editTexts(form.window.decorView).isNotEmpty() }
        SignIn.editTexts(form.window.decorView)[0].setText(number)
        click(form, "global_continue")
        return next<PayBillConfirmationActivity>(form).also { confirmation ->
            waitUntil { SignIn.findText(confirmation.window.decorView, account.accountNo) != null }
        }
    }

    @Test
    fun waterBillIsPaidConfirmedAndItsReceiptShared() {
        // The customer's open bill at the first water provider (the id its biller sends).
        val bill = stubs.outside.bills.first { it.providerId == "201" && it.paidBy == null }
        val before = account.balance
        val billers = billers()
        click(billers, "bill_payment_water")
        val providers = next<SelectWaterBillProviderActivity>(billers)
        click(providers, "bill_payment_water_provider_first")
        val success = pay(next<PayBillActivity>(providers), bill.customerCode, bill.amount!!.toPlainString())
        assertEquals(before - bill.amount!!, account.balance)
        assertEquals(stubs.users[0].id, bill.paidBy)

        click(success, "bill_payment_download_receipt_button")
        val share = SignIn.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val pdf = app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.use { it.readBytes() }
        assertEquals(String(stubs.outside.pdf(stubs.outside.receipts.first { it.id == bill.receiptId }.lines)), String(pdf))
        click(success, "bill_payment_done_button")
        SignIn.nextStarted(BankingDashboardActivity::class.java.name)
    }

    @Test
    fun schoolFeesFormLabelsItsOptionalFields() {
        val billers = billers()
        click(billers, "bill_payment_dandii_boru_school_fees")
        val form = next<PayBillActivity>(billers)
        waitUntil { SignIn.findText(form.window.decorView, "School ID (optional)") != null }
        val bill = stubs.outside.bills.first { it.customerCode == "STU-1001" }
        val before = account.balance
        pay(form, bill.customerCode, bill.amount!!.toPlainString(), field = 1) // School ID, Student ID, Phone number
        assertEquals(before - bill.amount!!, account.balance)
        assertEquals(stubs.users[0].id, bill.paidBy)
    }

    @Test
    fun airtimeTopUpIsPaidForTheTypedNumber() {
        val before = account.balance
        val billers = billers()
        click(billers, "bill_payment_airtime_ethio_telecom")
        pay(next<PayBillActivity>(billers), "0911223344", "50")
        assertEquals(before - BigDecimal("50"), account.balance)
        assertEquals("0911223344", stubs.outside.bills.first { it.receiptId != null && it.providerId == "101" }.customerCode)
    }

    @Test
    fun unknownCustomerCodeShowsTheBillersMessage() {
        val billers = billers()
        click(billers, "bill_payment_water")
        val providers = next<SelectWaterBillProviderActivity>(billers)
        click(providers, "bill_payment_water_provider_first")
        val form = next<PayBillActivity>(providers)
        waitUntil { SignIn.editTexts(form.window.decorView).isNotEmpty() }
        SignIn.editTexts(form.window.decorView)[0].setText("W-0000")
        click(form, "global_continue")
        waitUntil { ShadowToast.getTextOfLatestToast() == "No open bill for W-0000" }
    }

    @Test
    fun confirmationShowsOneFromToPanelAfterItIsAttachedAgain() {
        val confirmation = airtimeConfirmation("0911223344")
        // Moved in its screen, the panel is detached and attached again and loads the accounts once more.
        val panel = Dashboard.first(confirmation.window.decorView, FromToPanelView::class.java)!!
        val accounts = ViewModelProvider(confirmation)[FromToPanelWidgetViewModel::class.java].accounts
        val loaded = accounts.value
        val parent = panel.parent as ViewGroup
        val index = parent.indexOfChild(panel)
        parent.removeView(panel)
        parent.addView(panel, index)
        waitUntil { accounts.value !== loaded }
        assertEquals(1, panel.childCount)
    }

    @Test
    fun anInvoiceWithoutAmountChosenFromTheListShowsNoAmount() {
        val confirmation = airtimeConfirmation("0911223355")
        val panel = Dashboard.first(confirmation.window.decorView, FromToPanelView::class.java)!!
        val shown = panel.texts()
        // The top-up's invoice has no amount; chosen again from the list, it shows none either.
        panel.onActivityResult(Activity.RESULT_OK, Intent().putExtra("key_invoice_list", panel.selectedInvoice!!))
        assertEquals(shown, panel.texts())
    }
}
