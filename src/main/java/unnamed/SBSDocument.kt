/*
 * Wraps one document given as a bitmap, a file URI or a URL, tells whether it is a PDF or an
 * image, reads its display name and moves it through a Bundle. toBundle stores one type/value pair
 * plus the content type, which fromBundle reads back; documentId and category are not stored.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.Serializable

data class SBSDocument(
    val bitMap: Bitmap? = null,
    var fileUri: Uri? = null,
    val url: String? = null,
    private val contentType: String? = null,
    val documentId: Int? = null,
    var category: String? = null
) : Serializable {

    enum class DocumentType {
        PDF, IMAGE
    }

    private fun extensionOf(context: Context, uri: Uri): String? =
        MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase()

    /**
     * A non-null MIME type from the resolver decides on its own, and the extension is checked only
     * when getType returns null. For example, a content URI typed image/png is not a PDF even if
     * its path ends in .pdf.
     */
    private fun isPdf(context: Context, uri: Uri): Boolean =
        context.contentResolver.getType(uri)?.let { it == "application/pdf" }
            ?: (extensionOf(context, uri) == "pdf")


    fun getDocumentType(context: Context): DocumentType {
        val uriIsPdf = fileUri?.let { isPdf(context, it) } ?: false
        if (uriIsPdf) return DocumentType.PDF
        // Any contentType containing "pdf" counts as a PDF. Without a contentType, the URL's
        // extension decides.
        val urlIsPdf = url?.let { u ->
            contentType?.let { ct -> ct.contains("pdf") } ?: isPdfUrl(u)
        } ?: false
        if (urlIsPdf) return DocumentType.PDF
        return DocumentType.IMAGE
    }


    fun getDisplayName(contentResolver: ContentResolver): String {
        // Stays "myfile" when there is no URI, the query returns no cursor or the cursor has no name.
        var result = "myfile"
        val uri = fileUri
        if (uri != null) {
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex != -1 && cursor.moveToFirst()) result = cursor.getString(nameIndex)
            }
        }
        return result
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bitMap?.let {
            bundle.putString("type", "bitmap")
            bundle.putParcelable("value", it)
        }
        // Overwrites the "type" and "value" set for a bitmap, and url in turn overwrites these, so
        // a document with a url round-trips as a url only.
        fileUri?.let {
            bundle.putString("type", "uri")
            bundle.putString("value", it.toString().trim())
        }
        url?.let {
            bundle.putString("type", "url")
            bundle.putString("value", it)
        }
        contentType?.let {
            bundle.putString("content_type", it)
        }
        return bundle
    }

    companion object {
        fun fromBundle(bundle: Bundle?): SBSDocument? {
            // A null bundle, or a missing or unrecognized type, yields null.
            return when (bundle?.getString("type")) {
                "bitmap" -> SBSDocument(
                    bitMap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // API 33 and later use the typed getParcelable; older versions use the
                        // untyped call with a cast.
                        bundle.getParcelable("value", Bitmap::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.getParcelable("value") as? Bitmap
                    }
                )

                "uri" -> SBSDocument(fileUri = Uri.parse(bundle.getString("value")))
                "url" -> {
                    val ct = bundle.getString("content_type")
                    if (ct != null) {
                        SBSDocument(url = bundle.getString("value"), contentType = ct)
                    } else {
                        SBSDocument(url = bundle.getString("value"))
                    }
                }

                else -> null
            }
        }
    }

    fun isPdfUrl(url: String): Boolean {
        val ext = MimeTypeMap.getFileExtensionFromUrl(url)
        // Unknown extensions map to application/octet-stream, so they count as not PDF.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
        return mime == "application/pdf"
    }



}
