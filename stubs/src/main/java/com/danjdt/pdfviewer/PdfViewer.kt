// Stand-in for the PDF viewer com.danjdt.pdfviewer (android-pdfviewer), which no Maven registry
// serves. Only the members the project calls. The document (a raw resource, a stream, a URL, a
// content URI or a file) is copied to a cache file, each page is rendered with
// android.graphics.pdf.PdfRenderer into a bitmap, and the pages are shown one under another in a
// scrolling column added to the root view. A document that cannot be read leaves the column empty.
package com.danjdt.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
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
            withContext(dispatcher) { render(file) }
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
    }
}
