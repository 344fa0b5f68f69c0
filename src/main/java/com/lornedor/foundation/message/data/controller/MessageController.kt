/*
 * Turns message-screen requests into endpoint objects and passes them to a NetworkRepository with
 * NO_CACHE, delivering results into LiveData supplied by the caller. Most methods use the shared
 * repository's fetchWithoutEvent, which takes no error event. loadUnreadCount and
 * markMessageAsRead use fetch, which takes an extra SingleLiveEvent-typed argument (null for the
 * unread count). loadMessages takes a different path: it builds its own RangeNetworkRepository,
 * reads the returned Resource directly and posts either the data or the error itself.
 */
package com.lornedor.foundation.message.data.controller

import android.content.ContentResolver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.RangeNetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.message.MessageRequest
import com.lornedor.foundation.message.data.api.GetAttachmentEndpoint
import com.lornedor.foundation.message.data.api.GetMessageCategoriesEndPoint
import com.lornedor.foundation.message.data.api.GetMessageDetailEndPoint
import com.lornedor.foundation.message.data.api.GetMessageEndPoint
import com.lornedor.foundation.message.data.api.GetUnreadMessageCountEndPoint
import com.lornedor.foundation.message.data.api.ReadMessageEndpoint
import com.lornedor.foundation.message.data.api.SendSecureMessageEndPoint
import android.net.Uri

class MessageController(
    private val repository: NetworkRepository =
        NetworkRepository()
) {

    /**
     * Load attachment.
     *
     */
    fun loadAttachment(
        owner: LifecycleOwner, attachmentLiveData: MutableLiveData<*>,
        messageId: String, attachmentId: String
    ) {
        // No error event is passed, so this LiveData is the only place results land.
        repository.fetchWithoutEvent(owner,
            GetAttachmentEndpoint(messageId, attachmentId),
            attachmentLiveData,
            NetworkRepository.CACHE_POLICY.NO_CACHE)
    }


    /**
     * List message categories.
     *
     */
    fun loadMessageCategories(
        owner: LifecycleOwner,
        categoryLiveData: MutableLiveData<*>,
        range: String,
    ) {
        repository.fetchWithoutEvent(owner,
            GetMessageCategoriesEndPoint(range),
            categoryLiveData, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }


    /**
     * List message details.
     *
     */
    fun loadMessageDetail(
        owner: LifecycleOwner, messageId: String, range: String?,
        mutableLiveDataMessageDetail: MutableLiveData<*>
    ) {
        repository.fetchWithoutEvent(owner,
            GetMessageDetailEndPoint(messageId, range),
            mutableLiveDataMessageDetail, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    /**
     * List messages.
     *
     */
    fun loadMessages(
        isInitial: Boolean, liveData: MutableLiveData<*>,
        range: String?,
        sbsFoundationExceptionSingleLiveEvent: SingleLiveEvent<*>
    ) {
        // A new range repository is built on every call, so nothing is kept between pages. The
        // range, possibly null, is wrapped in a one-element list.
        val rangeNetworkRepository: RangeNetworkRepository =
            RangeNetworkRepository(
                GetMessageEndPoint(listOf(range)))
        var messagesResource: Resource<*>

        // isInitial picks loadRange for the first load and loadRangeInfo otherwise. The returned
        // Resource is checked right away, with no callback.
        messagesResource = if (isInitial) {
            rangeNetworkRepository.loadRange()
        } else {
            rangeNetworkRepository.loadRangeInfo()
        }

        // On error, liveData is left untouched. The event receives the exception only when it is
        // an SBSFoundationException; any other failure posts null.
        if (messagesResource.getStatus() == Resource.STATUS.ERROR) {
            val error: Throwable? = messagesResource.getError()
            @Suppress("UNCHECKED_CAST")
            (sbsFoundationExceptionSingleLiveEvent as SingleLiveEvent<Any?>).postValue(if (error is SBSFoundationException) error else null)
            return
        }

        // postValue allows this to run off the main thread. The posted data may be null.
        @Suppress("UNCHECKED_CAST")
        (liveData as MutableLiveData<Any?>).postValue(messagesResource.getData())
    }

    /**
     * Get the unread message count.
     *
     */
    fun loadUnreadCount(
        owner: LifecycleOwner, attachmentLiveData: MutableLiveData<*>
    ) {
        // Null is passed where markMessageAsRead passes its error event.
        repository.fetch(owner,
            GetUnreadMessageCountEndPoint(), attachmentLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    /**
     * Mark the message as read.
     *
     */
    fun markMessageAsRead(
        owner: LifecycleOwner, messageId: String,
        liveData: MutableLiveData<*>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<*>,
        currentTime: String
    ) {
        // The server gets a single readAt field holding currentTime exactly as given, with no
        // formatting here.
        val body = mapOf("readAt" to currentTime)
        repository.fetch(owner,
            ReadMessageEndpoint(messageId, body), liveData, sbsExceptionSingleLiveEvent, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    /**
     * Send a secure message to the bank.
     *
     */
    fun sendSecureMessage(
        owner: LifecycleOwner, request: MessageRequest,
        liveData: SingleLiveEvent<*>, attachments: List<Triple<Uri, String, String>>?,
        contentResolver: ContentResolver?
    ) {
        // The attachments and resolver are only stored in the endpoint. Their streams are opened
        // later, when the request body is written.
        repository.fetchWithoutEvent(
            owner,
            SendSecureMessageEndPoint(request, attachments, contentResolver),
            liveData, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

}
