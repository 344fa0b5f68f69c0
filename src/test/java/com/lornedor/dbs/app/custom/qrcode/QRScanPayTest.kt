package com.lornedor.dbs.app.custom.qrcode

import android.Manifest
import android.content.DialogInterface
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.MutableLiveData
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.anbesabank.anbesaplus.R
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.dbs.app.custom.qrcode.generator.QRApiController
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringRequestData
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringResponse
import com.lornedor.dbs.app.custom.qrcode.payment.ui.QRCodePaymentActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.payments.PaymentForm
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import java.nio.ByteBuffer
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
    private val merchant get() = stubs.banking.accounts.first { it.customerId == "C-2001" }

    /** A camera frame as CameraX hands it to an analyzer: YUV_420_888, the code's luminance in plane 0. */
    private class Frame(text: String, private val size: Int = 240) : Image() {
        private val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        private val luma = ByteArray(size * size) { if (bits[it % size, it / size]) 0 else -1 }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = size
        override fun getHeight() = size
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
            override fun getRowStride() = size
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luma)
        })
        override fun close() {}
    }

    private class FrameProxy(private val frame: Frame) : ImageProxy {
        var closed = false
        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, frame.width, frame.height)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = frame.format
        override fun getHeight() = frame.height
        override fun getWidth() = frame.width
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImageInfo(): ImageInfo = error("not read by the analyzer")
        override fun getImage(): Image = frame
    }

    /** The merchant QR the QR service issues for the merchant's account, [amount] preset. */
    private fun merchantQr(scan: QRCodeScanActivity, amount: String?): String {
        val live = MutableLiveData<Any?>()
        QRApiController().fetchQrString(scan, QRStringRequestData(merchant.accountNo, null, null, "Example Trading",
            null, null, amount, null, null, null, null), live)
        waitUntil { ((live.value as? Resource<*>)?.data as? QRStringResponse)?.qrString != null }
        return ((live.value as Resource<*>).data as QRStringResponse).qrString
    }

    /** Hands [frame] to the analyzer the screen gives CameraX, on the main thread as the screen asks. */
    private fun show(scan: QRCodeScanActivity, frame: Frame) {
        val analyzer = QRCodeScanActivity::class.java.getDeclaredField("analyzer").apply { isAccessible = true }.get(scan) as ImageAnalysis.Analyzer
        val proxy = FrameProxy(frame)
        analyzer.analyze(proxy)
        assertTrue(proxy.closed)
    }

    /**
     * The scan screen, from the home screen's QR menu, with the camera permission granted and
     * CameraX's Camera2 implementation (a device without cameras).
     */
    private fun scan(): QRCodeScanActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A packaged app gets this from camera-camera2's manifest entry, which this build does not merge.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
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
        val code = merchantQr(scan, null)
        // A damaged code (its CRC no longer matches): the invalid-code dialog, and scanning resumes after OK.
        show(scan, Frame(code.dropLast(4) + if (code.endsWith("0000")) "FFFF" else "0000"))
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(null, shadowOf(app).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))

        show(scan, Frame(code))
        val payment = SignIn.nextStarted(QRCodePaymentActivity::class.java.name)
        assertTrue(payment.getStringExtra("QRCodeResult")!!.contains(merchant.accountNo))
    }

    @Test
    fun qrPaymentPaysTheMerchantAfterPinAndSms() {
        val scan = scan()
        show(scan, Frame(merchantQr(scan, "150.00")))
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

        amount.setText("150.00")
        screen.findViewById<View>(R.id.btnPay).performClick()
        PaymentForm.confirm(SignIn.PIN)

        waitUntil { stubs.banking.payments.lastOrNull()?.status == "EXECUTED" }
        assertEquals(before.first - BigDecimal("150.00") to before.second + BigDecimal("150.00"), from.balance to merchant.balance)
    }
}
