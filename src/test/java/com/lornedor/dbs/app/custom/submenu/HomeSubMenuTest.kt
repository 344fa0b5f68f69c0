package com.lornedor.dbs.app.custom.submenu

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import com.lornedor.dbs.app.custom.qrcode.generator.ui.QRCodeDisplayActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The home screen's sub-menus (QR code, airtime, wallet, loan), opened by their custom actions as
 * the home screen's shortcuts open them: each item opens its screen.
 */
@RunWith(RobolectricTestRunner::class)
class HomeSubMenuTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The screen started next. The remote config answers once per adapter registered, and every test's
     * application registers one more in the same JVM: later copies of the same start are dropped.
     */
    private fun next(): Intent {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.also { while (shadowOf(app).nextStartedActivity != null) Unit }
    }

    /** The sub-menu screen the custom action [action] opens. */
    private fun menu(action: String): Activity {
        ApplicationConfiguration.getInstance().lowCodeDependencies!!.actionProvider!!.execute(action, app, null, "Title")
        return Robolectric.buildActivity(HomeSubMenuActivity::class.java, next()).setup().get()
    }

    /** Taps the item titled with the banking text [key] and returns the screen it opens. */
    private fun tap(menu: Activity, key: String): Intent {
        val title = LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, key)
        waitUntil { SignIn.findText(menu.window.decorView, title) != null }
        var item: View? = SignIn.findText(menu.window.decorView, title)
        while (item != null && !item.hasOnClickListeners()) item = item.parent as? View
        item!!.performClick()
        return next()
    }

    @Test
    fun menuItemsOpenTheirScreens() {
        SignIn.signIn()
        val qr = menu("qr-code")
        assertEquals(QRCodeScanActivity::class.java.name, tap(qr, "qr_scan_title").component?.className)
        assertEquals(QRCodeDisplayActivity::class.java.name, tap(qr, "qr_generate_title").component?.className)

        val airtime = tap(menu("airtime"), "airtime_operator_first_title")
        assertEquals(PayBillActivity::class.java.name, airtime.component?.className)
        assertEquals("bill_payment_airtime_ethio_telecom", airtime.getParcelableExtra("biller", Biller::class.java)?.name)

        val wallet = menu("m-pesa")
        assertEquals("mpesa_wallet_transfer", tap(wallet, "wallet_transfer_title").getStringExtra("key_payment_type_id_without_beneficiary"))
        assertEquals("mpesa_trust_transfer", tap(wallet, "wallet_trust_transfer_title").getStringExtra("key_payment_type_id_without_beneficiary"))

        val loan = tap(menu("loan"), "loan_apply_title")
        assertEquals(Intent.ACTION_VIEW, loan.action)
        assertEquals("https://services.samplelender.example/alegnta-loan", loan.dataString)
    }
}
