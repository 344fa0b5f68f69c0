/*
 * Renders a PDF inside a ConstraintLayout by inflating a preview layout and building a PdfViewer
 * on the view tree's lifecycle scope. It then loads whichever source the data provider reports.
 * The source is a PdfValueType tag paired with an untyped value; without a PdfPreviewDataProvider,
 * it falls back to the URL in the props. The lifecycle owner can only be found through an attached
 * view tree, so population runs at once when attached and is otherwise deferred to a one-shot
 * attach listener. The constructor populates once, and refresh repeats the population and replaces
 * the earlier content.
 */
package com.lornedor.foundation.lowcode.view.documentpreview

import androidx.lifecycle.findViewTreeLifecycleOwner
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.danjdt.pdfviewer.PdfViewer
import com.lornedor.foundation.R
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPreviewProps
import com.lornedor.foundation.lowcode.controller.PdfPreviewDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Base64
import kotlinx.coroutines.Dispatchers

class PdfPreviewView(
    private val documentPreviewProps: DocumentPreviewProps,
    private val data: ViewModelFactory.ScreenDataProvider,
    private val ctx: Context
) : ConstraintLayout(ctx) {

    /**
     * The Base64 payload as a stream, or null when it is not a string or not valid basic Base64
     * (the basic decoder throws IllegalArgumentException on line breaks or URL-safe characters).
     */
    private fun base64Stream(payload: Any?): ByteArrayInputStream? = (payload as? String)?.let {
        try {
            ByteArrayInputStream(Base64.getDecoder().decode(it))
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun populateUI(isRefresh: Boolean) {

        // The owner is looked up through the view tree, which this view joins only when attached;
        // if no owner is found, nothing is inflated or added.
        if (ViewCompat.isAttachedToWindow(this)) {
            this.findViewTreeLifecycleOwner()?.let {
                it.lifecycleScope.let { scope ->
                    val view = LayoutInflater.from(ctx)
                        .inflate(R.layout.l_sbs_document_preview, null)

                    // Rendering work is given the owner's lifecycle scope and the IO dispatcher
                    // instead of running on the caller's thread.
                    val pdfViewer = PdfViewer.Builder(view.findViewById(R.id.v_pdf), scope)
                        .dispatcher(Dispatchers.IO)
                        .build()

                    // A provider's pair takes priority; otherwise the pair becomes (URL, props
                    // url). The branches below check the value's type or nullness, and on a
                    // mismatch or null they skip loading silently, which leaves an empty viewer.
                    val value = (data as? PdfPreviewDataProvider)?.getPreviewInfo()
                        ?: (PdfValueType.URL to documentPreviewProps.url)

                    when(value.first) {
                        PdfValueType.RESOURCE -> {
                            (value.second as? Int)?.let { res ->
                                pdfViewer.load(res)
                            }

                        }
                        PdfValueType.URL -> {
                            value.second?.let { str ->
                                pdfViewer.load(str)
                            }
                        }
                        // Text that is not valid basic Base64 makes base64Stream return null, so
                        // no load is attempted.
                        PdfValueType.BASE_64 -> {
                            base64Stream(value.second)?.let { pdfViewer.load(it) }
                        }
                        PdfValueType.FILE -> {
                            (value.second as? File)?.let { file ->
                                pdfViewer.load(file)
                            }
                        }
                        PdfValueType.URI -> {
                            (value.second as? Uri)?.let { uri ->
                                pdfViewer.load(uri)
                            }
                        }
                    }

                    // Only a refresh clears earlier content; without this step, each refresh would
                    // add another preview on top of the previous one.
                    if(isRefresh) removeAllViews()

                    addView(view)
                }
            }
        } else {
            addOnAttachStateChangeListener(object: OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself first, so the deferred population runs once and
                    // not on every later reattach.
                    removeOnAttachStateChangeListener(this)

                    this@PdfPreviewView.findViewTreeLifecycleOwner()?.let {
                        it.lifecycleScope.let { scope ->
                            val view = LayoutInflater.from(ctx)
                                .inflate(R.layout.l_sbs_document_preview, null)

                            val pdfViewer = PdfViewer.Builder(view.findViewById(R.id.v_pdf), scope)
                                .dispatcher(Dispatchers.IO)
                                .build()

                            // This repeats the selection from the attached path, so a new
                            // PdfValueType must be handled in both copies.
                            val value = (data as? PdfPreviewDataProvider)?.getPreviewInfo()
                                ?: (PdfValueType.URL to documentPreviewProps.url)

                            when(value.first) {
                                PdfValueType.RESOURCE -> {
                                    (value.second as? Int)?.let { res ->
                                        pdfViewer.load(res)
                                    }
                                }
                                PdfValueType.URL -> {
                                    value.second?.let { str ->
                                        pdfViewer.load(str)
                                    }
                                }
                                PdfValueType.BASE_64 -> {
                                    base64Stream(value.second)?.let { pdfViewer.load(it) }
                                }
                                PdfValueType.FILE -> {
                                    (value.second as? File)?.let { file ->
                                        pdfViewer.load(file)
                                    }
                                }
                                PdfValueType.URI -> {
                                    (value.second as? Uri)?.let { uri ->
                                        pdfViewer.load(uri)
                                    }
                                }
                            }

                            if(isRefresh) removeAllViews()

                            addView(view)
                        }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    /* Nothing to do */
                }
            })
        }
    }

    init {
        // This is the first population; when the view is not yet attached, it only registers the
        // attach listener.
        populateUI(false)
    }

    /**
     * The provider is read again, so a changed source is shown; while the view is detached, the
     * reload waits for the next attach.
     */
    fun refresh() {
        populateUI(true)
    }
}
