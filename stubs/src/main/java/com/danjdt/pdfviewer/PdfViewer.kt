// Stand-in for the PDF viewer com.danjdt.pdfviewer (android-pdfviewer), which no Maven registry
// serves. Only the members the project calls. The document (a raw resource, a stream, a URL, a
// content URI or a file) is copied to a cache file, each page is rendered with
// android.graphics.pdf.PdfRenderer into a bitmap, and the pages are shown one under another in a
// scrolling column added to the root view. Where the platform has no PDF renderer (Robolectric's
// android-all has no pdfium), each page is drawn as a white sheet of the page's size, numbered, so
// that the page count and layout still show. A document that cannot be read leaves the column empty.
package com.danjdt.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PdfViewer private constructor(
    private val rootView: ViewGroup,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) {

    private val context: Context = rootView.context

    private val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        val scroll = ScrollView(context)
        scroll.addView(pages, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        rootView.addView(scroll, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun load(file: File) {
        scope.launch { display(file) }
    }

    fun load(resId: Int) = loadCopy { context.resources.openRawResource(resId) }

    fun load(input: InputStream) = loadCopy { input }

    fun load(url: String) = loadCopy { URL(url).openConnection().getInputStream() }

    fun load(uri: Uri) = loadCopy {
        context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
    }

    private fun loadCopy(open: () -> InputStream) {
        scope.launch {
            val file = try {
                withContext(dispatcher) { copyToCache(open()) }
            } catch (e: Exception) {
                Log.w(TAG, "PDF could not be loaded", e)
                return@launch
            }
            display(file)
        }
    }

    private fun copyToCache(input: InputStream): File {
        val file = File.createTempFile("pdf_", ".pdf", context.cacheDir)
        file.deleteOnExit()
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    private suspend fun display(file: File) {
        val bitmaps = try {
            withContext(dispatcher) {
                try {
                    render(file)
                } catch (e: LinkageError) {
                    Log.w(TAG, "no PDF renderer on this platform; pages drawn as sheets", e)
                    drawSheets(file)
                } catch (e: RuntimeException) {
                    Log.w(TAG, "the platform's PDF renderer failed; pages drawn as sheets", e)
                    drawSheets(file)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "PDF could not be rendered", e)
            return
        }
        withContext(Dispatchers.Main) {
            pages.removeAllViews()
            bitmaps.forEach { bitmap ->
                val page = ImageView(context)
                page.adjustViewBounds = true
                page.setImageBitmap(bitmap)
                pages.addView(page, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /** Each page at the width of the root view (the screen's width before layout). */
    private fun render(file: File): List<Bitmap> {
        val width = rootView.width.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                return (0 until renderer.pageCount).map { index ->
                    renderer.openPage(index).use { page ->
                        val height = (width.toLong() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmap
                    }
                }
            }
        }
    }

    /** One numbered white sheet per page object of the file, sized by the page's MediaBox. */
    private fun drawSheets(file: File): List<Bitmap> {
        val text = String(file.readBytes(), Charsets.ISO_8859_1)
        val pages = PAGE_OBJECT.findAll(text).map { page ->
            MEDIA_BOX.find(page.value)?.groupValues?.let { box ->
                (box[3].toFloat() - box[1].toFloat()) to (box[4].toFloat() - box[2].toFloat())
            } ?: (612f to 792f)
        }.toList()
        if (pages.isEmpty()) throw java.io.IOException("no pages in ${file.name}")
        val width = rootView.width.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = width / 20f }
        return pages.mapIndexed { index, (pageWidth, pageHeight) ->
            val height = (width * pageHeight / pageWidth.coerceAtLeast(1f)).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            Canvas(bitmap).drawText("${index + 1} / ${pages.size}", width / 20f, paint.textSize * 2, paint)
            bitmap
        }
    }

    class Builder(private val rootView: ViewGroup, private val scope: CoroutineScope) {

        private var dispatcher: CoroutineDispatcher = Dispatchers.IO

        /** The dispatcher that reads and renders the document. */
        fun dispatcher(dispatcher: CoroutineDispatcher): Builder {
            this.dispatcher = dispatcher
            return this
        }

        fun build(): PdfViewer = PdfViewer(rootView, scope, dispatcher)
    }

    private companion object {
        const val TAG = "PdfViewer"
        val PAGE_OBJECT = Regex("""/Type\s*/Page(?![s\w])[^>]*""")
        val MEDIA_BOX = Regex("""/MediaBox\s*\[\s*(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s*]""")
    }
}
