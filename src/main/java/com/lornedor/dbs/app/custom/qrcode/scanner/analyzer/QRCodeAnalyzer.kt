/*
 * Decodes QR codes from CameraX analysis frames with ZXing and passes the first decoded text to
 * the callback. Each frame's first plane is wrapped as a luminance source, binarized with
 * HybridBinarizer, and decoded by a reader limited to QR codes. A successful decode turns scanning
 * off, so the caller must call setScanEnabled(true) before another result is delivered.
 */
package com.lornedor.dbs.app.custom.qrcode.scanner.analyzer

import android.media.Image
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

class QRCodeAnalyzer(private val onQRCodeScanned: (String) -> kotlin.Unit) : ImageAnalysis.Analyzer {
    /**
     * Restricting the hints to QR_CODE keeps the reader from trying other barcode formats on each
     * frame.
     */
    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(
                    BarcodeFormat.QR_CODE
                )
            )
        )
    }

    /**
     * setScanEnabled may run on another thread while analyze reads the flag on the analyzer
     * thread, so the flag is volatile.
     */
    @Volatile
    private var scanEnabled = true

    /**
     * Reads only plane 0, the luma plane of a YUV frame. Row stride is passed as the data width,
     * so padding at the end of each row is skipped. The crop starts at 0,0 and covers the full
     * width and height, with no horizontal flip.
     */
    private fun Image.toLuminanceSource(): LuminanceSource {
        val buffer = this.planes[0].buffer
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        val rowStride = this.planes[0].rowStride
        return PlanarYUVLuminanceSource(
            bytes, rowStride, this.height, 0, 0, this.width, this.height, false
        )
    }

    @ExperimentalGetImage
    override fun analyze(image: ImageProxy) {
        // A proxy without an underlying image is still closed, so CameraX can deliver later
        // frames.
        val mediaImage = image.image ?: run {
            image.close()
            return
        }

        val source = mediaImage.toLuminanceSource()
        val binaryBmp = BinaryBitmap(HybridBinarizer(source))

        try {
            if (scanEnabled) {
                val result = reader.decode(binaryBmp)
                // The flag is cleared before the callback runs, so frames that arrive during or
                // after handling are skipped.
                scanEnabled = false
                onQRCodeScanned.invoke(result.text)
            }
        } catch (e: NotFoundException) {
            // A frame with no QR code is only logged. Other exceptions propagate after the finally
            // block runs.
            e.printStackTrace()
        } finally {
            // Every frame reaches this close, whether decoding succeeds or throws, so the camera
            // can hand over the next frame.
            image.close()
        }
    }

    fun setScanEnabled(enabled: Boolean) {
        scanEnabled = enabled
    }
}
