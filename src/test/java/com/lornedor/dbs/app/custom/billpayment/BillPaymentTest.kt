package com.lornedor.dbs.app.custom.billpayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.lornedor.stubs.session.texts
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.dbs.app.custom.billpayment.view.PayBill2FAActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayBillConfirmationActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayBillSuccessActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayNewBillActivity
import com.lornedor.dbs.app.custom.billpayment.view.SelectWaterBillProviderActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.stubs.server.OutsideServices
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
import org.robolectric.shadows.ShadowToast

/**
 * Bill payment for a signed-in customer, from the home screen's bill payment entry: water biller, its first
 * provider, the open bill the bill-payment server holds for the customer code, the account to pay
 * from, confirmation by app PIN and SMS code; the account is debited, the bill paid and its receipt PDF shared.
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

    @Test
    fun waterBillIsPaidConfirmedAndItsReceiptShared() {
        val bill = OutsideServices.Bill("INV-8001", "201", "City Water Service", "W-2001", "Abebe Kebede", BigDecimal("320.00"), "ETB")
        stubs.outside.bills.add(bill)
        val account = stubs.banking.accounts.first { it.customerId == "C-1001" }
        val before = account.balance
        val billers = Dashboard.start(PayNewBillActivity::class.java, Dashboard.tap(Dashboard.open(), "bill_payment_pay_new_bill_title"))
        click(billers, "bill_payment_water")
        val providers = next<SelectWaterBillProviderActivity>(billers)
        click(providers, "bill_payment_water_provider_first")
        val form = next<PayBillActivity>(providers)
        waitUntil { SignIn.editTexts(form.window.decorView).isNotEmpty() }
        SignIn.editTexts(form.window.decorView)[0].setText(bill.customerCode)
        click(form, "global_continue")

        val confirmation = next<PayBillConfirmationActivity>(form)
        waitUntil { SignIn.findText(confirmation.window.decorView, account.accountNo) != null }
        val fields = SignIn.editTexts(confirmation.window.decorView)
        fields[0].setText("320")
        fields[1].setText("Water March")
        val smsBefore = stubs.confirmables.smsOutbox.size
        click(confirmation, "bill_payment_confirm_button")

        // The app PIN first (the device is not trusted), then the SMS code.
        val twoFactor = next<PayBill2FAActivity>(confirmation)
        SignIn.confirmWithPinAndSms(twoFactor, SignIn.PIN, smsBefore)

        val success = next<PayBillSuccessActivity>(twoFactor)
        assertEquals(before - BigDecimal("320.00"), account.balance)
        assertEquals(stubs.users[0].id, bill.paidBy)

        click(success, "bill_payment_download_receipt_button")
        val share = SignIn.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val pdf = app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.use { it.readBytes() }
        assertEquals(String(stubs.outside.pdf(stubs.outside.receipts.first { it.id == bill.receiptId }.lines)), String(pdf))
    }
}
