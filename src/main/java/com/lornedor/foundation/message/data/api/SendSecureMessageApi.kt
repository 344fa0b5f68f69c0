package com.lornedor.foundation.message.data.api

import com.lornedor.foundation.data.network.entity.message.Category
import com.lornedor.foundation.data.network.entity.message.MessageAttachment
import com.lornedor.foundation.data.network.entity.message.MessageUnreadCount
import com.lornedor.foundation.data.network.entity.message.SendSecureMessage
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Foundation virtual inbox messaging api.
 *
 */
interface SendSecureMessageApi {

    /**
     * Get the list of secure messages
     */
    @GET("dbs/foundation/ebox/v2/messages")
    fun getMessages(@Header("Authorization") bearerToken: String,
                    @Query("range") range: String?,
                    @Query("sort") sortBy: String = "-createdAt",
                    @Query("latestReplies") latestReplies: String = "true"): Call<List<SendSecureMessage>>


    /**
     * Get the details of a message, given its threadId
     */
    @GET("dbs/foundation/ebox/v2/messages")
    fun getMessageDetails(@Header("Authorization") bearerToken: String,
                          @Query("threadId") id: String?,
                          @Query("range") range: String?,
                          @Query("sort") sortBy: String = "-createdAt"): Call<List<SendSecureMessage>>


    /**
     * Send a new secure message
     */
    @Multipart
    @POST("dbs/foundation/ebox/v2/messages")
    fun sendMessage(
        @Header("Authorization") bearerToken: String,
        @Part("content") content: RequestBody,
        @Part("category[id]") categoryId: RequestBody,
        @Part("thread[id]") threadId: RequestBody?,
        @Part attachments: List<MultipartBody.Part>?
    ): Call<SendSecureMessage>


    /**
     * Update the state of a message
     */
    @PATCH("dbs/foundation/ebox/v2/messages/{messageId}")
    fun updateMessage(@Header("Authorization") bearerToken: String,
                      @Path("messageId") messageId: String,
                      @Body body: Map<String, String>): Call<ResponseBody>


    /**
     * Get the number of unread messages
     */
    @GET("dbs/foundation/ebox/v2/messages/count")
    fun getUnreadCount(@Header("Authorization") bearerToken: String): Call<MessageUnreadCount>


    /**
     * Get an attachment
     */
    @GET("dbs/foundation/ebox/v2/messages/{messageId}/attachments/{attachmentId}/content")
    fun getAttachment(@Header("Authorization") bearerToken: String,
                      @Path("messageId") messageId: String,
                      @Path("attachmentId") attachmentId: String): Call<MessageAttachment>


    /**
     * Download the file at the given url
     */
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>


    /**
     * Get message Categories
     */
    @GET("dbs/foundation/ebox/v2/categories")
    fun getCategories(@Header("Authorization") bearerToken: String,
                      @Query("sort") sortBy: String = "state",
                      @Query("range") range: String): Call<MutableList<Category>>
}
