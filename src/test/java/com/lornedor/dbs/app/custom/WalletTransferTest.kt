package com.lornedor.dbs.app.custom

import android.content.Intent
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.payments.PaymentForm
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home screen's mobile-wallet transfer (its "telebirr" entry): the payment form of the
 * payment type the remote config names, to a phone number, confirmed by the app PIN and the SMS
 * code; the account is debited. The m-pesa menu's wallet transfer likewise.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTransferTest {

    private val banking get() = StubServers.shared.banking

    @Test
    fun walletTransferIsConfirmedAndDebitsTheAccount() {
        val intent = Dashboard.tap(Dashboard.open(), "home_telebirr_title")
        val payment = PaymentForm.submit(intent, "+251911000009", "300")
        assertEquals(listOf("telebirr_transfer", "+251911000009", "PENDING_CONFIRMATION"), listOf(payment.paymentTypeId, payment.to, payment.status))
        val from = banking.accounts.first { it.id == payment.from }
        val before = from.balance
        PaymentForm.confirm(SignIn.PIN)

        waitUntil { payment.status == "EXECUTED" }
        assertEquals(before - BigDecimal("300"), from.balance)
    }

    @Test
    fun mPesaTransferFromItsMenuDebitsTheAccount() {
        val signedIn = SignIn.signIn()
        ApplicationConfiguration.getInstance().lowCodeDependencies!!.actionProvider!!.execute("m-pesa", app, null, "Title")
        val menu = Dashboard.start(HomeSubMenuActivity::class.java, Dashboard.nextStarted())
        Dashboard.click(Dashboard.waitFor(menu, LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, "wallet_transfer_title")))
        val intent = Dashboard.nextStarted()
        while (shadowOf(app).nextStartedActivity != null) Unit // one start per remote config adapter the JVM's tests registered
        val payment = PaymentForm.submit(intent, "+254712000009", "150")
        assertEquals(listOf("mpesa_wallet_transfer", "+254712000009"), listOf(payment.paymentTypeId, payment.to))
        val from = banking.accounts.first { it.id == payment.from }
        val before = from.balance
        PaymentForm.confirm(signedIn.pin)

        waitUntil { payment.status == "EXECUTED" }
        assertEquals(before - BigDecimal("150"), from.balance)
    }
}
