/*
 * Builds and sends a multipart request that posts a secure message, with optional attachments,
 * through SendSecureMessageApi.sendMessage. createLegacyLiveData creates the Retrofit proxy and
 * turns the message text, category id and optional thread id into text/plain parts. Each
 * attachment triple (uri, file name, MIME type) becomes an "attachments[]" form part. That part's
 * body reads the URI through the content resolver only when OkHttp writes it. The call is
 * enqueued, and the passed LiveData is returned at once, before any response arrives; the result
 * reaches it later through the callback from createSimpleCallback.
 */
package com.lornedor.foundation.message.data.api

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.message.MessageRequest
import com.lornedor.foundation.data.network.entity.message.SendSecureMessage
import java.io.IOException
import kotlin.collections.emptyList
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.Source
import okio.source
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Send Secure Message End Point Retrofit
 *
 */
class SendSecureMessageEndPoint(
    private val sendRequest: MessageRequest,
    private val attachments: List<Triple<Uri, String, String>>?,
    private val contentResolver: ContentResolver?
) : APIService(emptyList()) {

    override fun createLegacyLiveData(
        retrofit: Retrofit, liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?>? {
        // This header is force-unwrapped at the sendMessage call, so a null header throws
        // NullPointerException before any request is enqueued.
        val ebxHeader = authorizationHeader
        val apiService = retrofit.create<SendSecureMessageApi>(
            SendSecureMessageApi::class.java
        )

        val textPlain = "text/plain".toMediaType()

        // A null attachment list stays null and is passed as is, not as an empty list.
        val partsList = attachments?.map { (uri, name, mimeType) ->
            MultipartBody.Part.createFormData(
                "attachments[]",
                name,
                uriToRequestBody(uri, mimeType)
            )
        }

        val content = sendRequest.content.toRequestBody(textPlain)

        val categoryId = sendRequest.category.identifier.toRequestBody(textPlain)

        // With no thread on the request, threadId is null.
        val threadId = sendRequest.thread?.identifier?.toRequestBody(textPlain)

        val response = apiService.sendMessage(ebxHeader!!, content, categoryId, threadId, partsList)

        // The callback is cast unchecked. enqueue returns immediately, so liveData is still
        // unfilled when it is returned below.
        response.enqueue(createSimpleCallback(liveData) as Callback<SendSecureMessage>)

        return liveData
    }

    private fun uriToRequestBody(uri: Uri, mimeType: String): RequestBody {
        return object : RequestBody() {
            /**
             * A MIME type that cannot be parsed gives a null content type instead of failing.
             */
            override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()
            /**
             * Each write opens a fresh stream and closes it with use, so the body can be written
             * again while the URI stays readable.
             */
            override fun writeTo(sink: BufferedSink) {
                // A null contentResolver or an unopenable URI throws IOException during the
                // upload, inside OkHttp, not while the request is built.
                val inputStream = contentResolver?.openInputStream(uri)
                    ?: throw IOException("Unable to open URI stream")
                inputStream.use { input ->
                    input.source().use { source: Source ->
                        sink.writeAll(source)
                    }
                }
            }
        }
    }

}
