package com.lornedor.dbs.app.custom.qrcode

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.lifecycle.MutableLiveData
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lornedor.dbs.app.custom.qrcode.generator.QRApiController
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringRequestData
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringResponse
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import java.nio.ByteBuffer

/** The device camera for the QR scan screen (tests and the start run): frames showing a QR code, handed to the screen's analyzer. */
object QrCamera {
    /** The merchant's account (Example Trading PLC) at the bank stand-in. */
    val merchant get() = StubServers.shared.banking.accounts.first { it.customerId == "C-2001" }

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
    fun merchantQr(scan: QRCodeScanActivity, amount: String?): String {
        val live = MutableLiveData<Any?>()
        QRApiController().fetchQrString(scan, QRStringRequestData(merchant.accountNo, null, null, "Example Trading",
            null, null, amount, null, null, null, null), live)
        waitUntil { ((live.value as? Resource<*>)?.data as? QRStringResponse)?.qrString != null }
        return ((live.value as Resource<*>).data as QRStringResponse).qrString
    }

    /** Hands a frame showing a QR code of [text] to the analyzer the screen gives CameraX (on the main thread, as the screen asks); true once the analyzer closed it. */
    fun show(scan: QRCodeScanActivity, text: String): Boolean {
        val analyzer = QRCodeScanActivity::class.java.getDeclaredField("analyzer").apply { isAccessible = true }.get(scan) as ImageAnalysis.Analyzer
        val proxy = FrameProxy(Frame(text))
        analyzer.analyze(proxy)
        return proxy.closed
    }
}
