package com.lornedor.dbs.app.custom.qrcode

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.camera.lifecycle.ProcessCameraProvider
import com.anbesabank.anbesaplus.R
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.dbs.app.custom.qrcode.payment.ui.QRCodePaymentActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.payments.PaymentForm
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Paying a merchant by QR: the scan screen's analyzer reads a camera frame showing a merchant QR the
 * QR service issued, the service breaks it down, and the payment screen pays the merchant's account
 * after the app PIN and the SMS code.
 */
@RunWith(RobolectricTestRunner::class)
class QRScanPayTest {

    private val app = RuntimeEnvironment.getApplication()
    private val stubs = StubServers.shared
    private val merchant get() = QrCamera.merchant

    private fun show(scan: QRCodeScanActivity, text: String) = assertTrue(QrCamera.show(scan, text))

    /**
     * The scan screen, from the home screen's QR menu, with the camera permission granted and
     * CameraX's Camera2 implementation that the app's manifest names (a device without cameras).
     */
    private fun scan(): QRCodeScanActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val menu = Dashboard.start(HomeSubMenuActivity::class.java, Dashboard.tap(Dashboard.open(), "home_qr_title"))
        return Dashboard.start(QRCodeScanActivity::class.java, Dashboard.tap(menu, "qr_scan_title"))
    }

    @After
    fun releaseCamera() {
        ProcessCameraProvider.shutdown().get()
    }

    @Test
    fun scannedMerchantCodeOpensThePayment() {
        val scan = scan()
        val code = QrCamera.merchantQr(scan, null)
        // A damaged code (its CRC no longer matches): the invalid-code dialog, and scanning resumes after OK.
        show(scan, code.dropLast(4) + if (code.endsWith("0000")) "FFFF" else "0000")
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(null, shadowOf(app).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))

        show(scan, code)
        val payment = SignIn.nextStarted(QRCodePaymentActivity::class.java.name)
        assertTrue(payment.getStringExtra("QRCodeResult")!!.contains(merchant.accountNo))
    }

    @Test
    fun qrPaymentPaysTheMerchantAfterPinAndSms() {
        val scan = scan()
        show(scan, QrCamera.merchantQr(scan, "150.00"))
        val screen = Robolectric.buildActivity(QRCodePaymentActivity::class.java,
            SignIn.nextStarted(QRCodePaymentActivity::class.java.name)).setup().get()
        val from = stubs.banking.accounts.first { it.customerId == "C-1001" }
        waitUntil { screen.findViewById<android.widget.TextView>(R.id.tvFromAccountNumber).text == from.accountNo }
        val amount = screen.findViewById<SBSTextField>(R.id.etAmountField).textEditText
        assertEquals("150.00", amount.text.toString())
        val before = from.balance to merchant.balance
        // More than the account holds: the screen stays, nothing is asked of the gateway.
        amount.setText(from.balance.add(BigDecimal.ONE).toPlainString())
        screen.findViewById<View>(R.id.btnPay).performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // A lone decimal point is no amount: the screen stays and says so.
        amount.setText(".")
        screen.findViewById<View>(R.id.btnPay).performClick()
        assertTrue(screen.findViewById<SBSTextField>(R.id.etAmountField).isInErrorState())

        amount.setText("150.00")
        screen.findViewById<View>(R.id.btnPay).performClick()
        PaymentForm.confirm(SignIn.PIN)

        waitUntil { stubs.banking.payments.lastOrNull()?.status == "EXECUTED" }
        assertEquals(before.first - BigDecimal("150.00") to before.second + BigDecimal("150.00"), from.balance to merchant.balance)
        Dashboard.waitFor(Dashboard.next<MultiPaymentsConfirmationActivity>(), "sent to Example Trading")
    }
}
