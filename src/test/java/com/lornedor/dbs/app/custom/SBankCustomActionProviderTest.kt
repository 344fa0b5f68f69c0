package com.lornedor.dbs.app.custom

import android.content.Intent
import android.net.Uri
import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import com.lornedor.dbs.app.custom.billpayment.view.PayNewBillActivity
import com.lornedor.dbs.app.custom.cardLess.ui.CardLessWithdrawalActivity
import com.lornedor.dbs.app.custom.demoui.DemoActivity
import com.lornedor.dbs.app.custom.qrcode.generator.ui.QRCodeDisplayActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.webview.view.SBSWebViewActivity
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.stubs.server.OutsideServices
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's low-code custom actions, as the low-code screens call them through the application
 * configuration, open their screens; the receipt action shares the receipt PDF of the receipt server.
 */
@RunWith(RobolectricTestRunner::class)
class SBankCustomActionProviderTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun details(vararg pairs: Pair<String, Any>) = object : ScreenDetailsProvider {
        override val details = mapOf(*pairs)
    }

    private fun started(action: String, details: ScreenDetailsProvider? = null, context: android.content.Context = app): Intent {
        ApplicationConfiguration.getInstance().lowCodeDependencies!!.actionProvider!!.execute(action, context, details, "Title")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun actionsOpenTheirScreens() {
        assertEquals(SBSWebViewActivity::class.java.name, started("https://www.stub.test/offers").component?.className)
        assertEquals(DemoActivity::class.java.name, started("custom_screen").component?.className)
        assertEquals(PayNewBillActivity::class.java.name, started("bill-payment").component?.className)
        listOf("school-fee" to "bill_payment_dandii_boru_school_fees", "ethiopian-airlines" to "bill_payment_ethiopian_airlines_ticket").forEach { (action, biller) ->
            val intent = started(action)
            assertEquals(PayBillActivity::class.java.name, intent.component?.className)
            assertEquals(biller, intent.getParcelableExtra("biller", Biller::class.java)?.name)
        }
        val qr = started("custom_action_qr_code", details("account_id" to "acc-1"))
        assertEquals(QRCodeDisplayActivity::class.java.name, qr.component?.className)
        assertEquals(mapOf("account_id" to "acc-1"), qr.getSerializableExtra("account_from"))
        assertEquals(QRCodeScanActivity::class.java.name, started("custom_action_qr_scan").component?.className)
        assertEquals(CardLessWithdrawalActivity::class.java.name, started("cash-out-atm").component?.className)
        mapOf("airtime" to R.raw.airtime_menu_default, "m-pesa" to R.raw.m_pesa_menu_default,
            "loan" to R.raw.loan_menu_default, "qr-code" to R.raw.qr_menu_default).forEach { (action, menu) ->
            val intent = started(action)
            assertEquals(HomeSubMenuActivity::class.java.name, intent.component?.className)
            assertEquals(menu, intent.getIntExtra("screenJson", 0))
        }
        assertEquals("telebirr_transfer", started("telebirr").getStringExtra("key_payment_type_id_without_beneficiary"))
        assertEquals(SBSErrorActivity::class.java.name, started("no-such-action").component?.className)
        assertEquals(4, BillPaymentController.getBillers(app).size)
    }

    @Test
    fun shareReceiptSharesTheReceiptPdf() {
        val receipt = OutsideServices.Receipt("rcpt-42", listOf("Amount" to "320.00 ETB"))
        StubServers.shared.outside.receipts.add(receipt)
        val screen = Robolectric.buildActivity(DemoActivity::class.java).setup().get()

        val chooser = started("share-transaction-receipt", details("payment.reference_id" to receipt.id), screen)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val pdf = app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.use { it.readBytes() }
        assertEquals(String(StubServers.shared.outside.pdf(receipt.lines)), String(pdf))
    }
}
