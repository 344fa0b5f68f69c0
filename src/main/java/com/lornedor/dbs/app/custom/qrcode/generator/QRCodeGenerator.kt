/*
 * Renders text as a square black-on-white QR code bitmap. zxing encodes at its minimal module
 * size, and each dark module is then scaled to a filled square on one Path. The path is drawn in a
 * single call. An encoding failure yields null.
 */
package com.lornedor.dbs.app.custom.qrcode.generator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

class QRCodeGenerator {

    fun generate(text: String, size: Int = 300): Bitmap? {
        try {
            val writer = QRCodeWriter()
            // A width and height of 0 ask zxing for its natural matrix size, so scaling happens
            // below instead.
            val bitMatrix = writer.encode(
                text,
                BarcodeFormat.QR_CODE,
                0,
                0
            )
            val matrixWidth = bitMatrix.width
            val matrixHeight = bitMatrix.height
            // Gives the fractional pixels per module. For example, a 29-module matrix at size 300
            // gives about 10.34. If size is smaller than the matrix, scale falls below 1.
            val scale = Math.min(size / matrixWidth.toFloat(), size / matrixHeight.toFloat())

            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // Draw white background
            canvas.drawColor(Color.WHITE)

            val paint = Paint()
            paint.color = Color.BLACK
            paint.style = Paint.Style.FILL
            // Anti-aliasing is off so module edges stay hard.
            paint.isAntiAlias = false

            val path = Path()

            // Draw the matrix using merged rectangles
            for (x in 0 until matrixWidth) {
                for (y in 0 until matrixHeight) {
                    // get(x, y) is true for dark modules; light modules remain the white
                    // background.
                    if (bitMatrix.get(x, y)) {
                        val left = x * scale
                        val top = y * scale
                        path.addRect(
                            left,
                            top,
                            left + scale,
                            top + scale,
                            Path.Direction.CW
                        )
                    }
                }
            }

            // One draw call fills all collected rectangles at once.
            canvas.drawPath(path, paint)
            return bitmap

        } catch (e: WriterException) {
            e.printStackTrace()
        }
        // Reached only after a WriterException; other exceptions propagate.
        return null
    }
}
