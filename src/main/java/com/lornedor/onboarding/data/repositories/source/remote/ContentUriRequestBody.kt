/*
 * Wraps a content URI as an OkHttp request body, reading its size, media type and bytes through
 * the ContentResolver only when OkHttp asks for them.
 */
package com.lornedor.onboarding.data.repositories.source.remote

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class ContentUriRequestBody(
    private val contentResolver: ContentResolver,
    private val contentUri: Uri,
) : RequestBody() {

    override fun contentLength() = contentUri.queryContentLength(contentResolver)

    override fun contentType() = contentResolver.getType(contentUri)?.toMediaTypeOrNull()

    /**
     * Opens a new stream on each call, so a repeated write reads the content from the start again;
     * a null stream becomes an IOException that fails the request.
     */
    override fun writeTo(bufferedSink: BufferedSink) {
        (contentResolver.openInputStream(contentUri)
            ?: throw IOException("Couldn't open content URI for reading")).use { source ->
            bufferedSink.writeAll(source.source())
        }
    }
}
