package com.lornedor.dbs.app.custom

import android.app.Application
import android.content.Intent
import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayNewBillActivity
import com.lornedor.dbs.app.custom.billpayment.viewmodel.findBillerByName
import com.lornedor.dbs.app.custom.cardLess.ui.CardLessWithdrawalActivity
import com.lornedor.dbs.app.custom.demoui.DemoActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's low-code custom actions open their screens (a plain Application, so only the routing
 * runs), and the bundled billers parse.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SBankCustomActionProviderTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun started(action: String): Intent {
        SBankCustomActionProvider().execute(action, app, null, null)
        return shadowOf(app).nextStartedActivity ?: error("$action started nothing")
    }

    @Test
    fun actionsOpenTheirScreens() {
        assertEquals(PayNewBillActivity::class.java.name, started("bill-payment").component?.className)
        assertEquals(CardLessWithdrawalActivity::class.java.name, started("cash-out-atm").component?.className)
        assertEquals(QRCodeScanActivity::class.java.name, started("custom_action_qr_scan").component?.className)
        assertEquals(DemoActivity::class.java.name, started("custom_screen").component?.className)
        assertEquals(SBSErrorActivity::class.java.name, started("no-such-action").component?.className)
    }

    @Test
    fun menuActionsPassTheirRawMenu() {
        val airtime = started("airtime")
        assertEquals(HomeSubMenuActivity::class.java.name, airtime.component?.className)
        assertEquals(R.raw.airtime_menu_default, airtime.getIntExtra("screenJson", 0))
        assertEquals(R.raw.qr_menu_default, started("qr-code").getIntExtra("screenJson", 0))
    }

    @Test
    fun schoolFeeOpensPayBillWithItsBiller() {
        val intent = started("school-fee")
        assertEquals(PayBillActivity::class.java.name, intent.component?.className)
        assertNotNull(intent.extras?.get("biller"))
    }

    @Test
    fun billersParse() {
        val billers = BillPaymentController.getBillers(app)
        assertEquals(4, billers.size)
        assertEquals("TopUp", findBillerByName("bill_payment_airtime_safaricom", billers)?.billerType)
        assertEquals(2, findBillerByName("bill_payment_water", billers)?.items?.size)
    }
}
