/*
 * Backs the send and reply message screens. sendMessage turns attached documents into Uri, name
 * and MIME type triples, posts a LOADING status, and hands that same event and the triples to
 * MessageController. loadScreen picks the reply or send low-code layout from raw resources and
 * posts the loaded screen to screenData.
 */
package com.lornedor.foundation.message.viewmodel

import android.content.ContentResolver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.message.MessageRequest
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileType
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity
import com.lornedor.foundation.message.data.controller.MessageController
import kotlinx.coroutines.launch

class MessageViewModel(
    private val messageController: MessageController
) : ViewModel() {

    /**
     * sendMessage posts LOADING here first, then passes this same instance to the controller.
     */
    val sendSecureMessageEvent: SingleLiveEvent<Resource<Any>> = SingleLiveEvent()

    private val _screenData = MutableLiveData<SBSScreenViewDTO?>()
    /**
     * Same instance as _screenData, exposed with its mutable type.
     */
    val screenData: MutableLiveData<SBSScreenViewDTO?> = _screenData

    val errorEvent = SingleLiveEvent<Any>()

    fun sendMessage(
        owner: LifecycleOwner,
        messageRequest: MessageRequest,
        attachedDocuments: List<UploadDocumentEntity>?,
        contentResolver: ContentResolver
    ) {
        // Only documents backed by a content Uri can be attached
        val documents = attachedDocuments?.mapNotNull {
            // Non-Uri file types give null here and mapNotNull drops them; a null list stays null.
            val uri = (it.fileType as? FileType.UriType)?.uri
            // A missing name becomes an empty string, so an unnamed document yields Triple(uri,
            // "", mimeType).
            uri?.let { fileUri -> Triple(fileUri, it.name.orEmpty(), it.fileFormat.mimeType) }
        }
        // LOADING is posted before the controller call starts the send.
        sendSecureMessageEvent.postValue(Resource<Any>().apply { status = Resource.STATUS.LOADING })
        messageController.sendSecureMessage(
            owner, messageRequest, sendSecureMessageEvent,
            documents, contentResolver
        )
    }

    fun hasText(text: String?): Boolean {
        // Null and "" give false, while whitespace such as " " counts as text.
        return !text.isNullOrEmpty()
    }

    fun loadScreen(hasToReply: Boolean?) {
        viewModelScope.launch {
            // Only true selects the reply layout; false and null both load send_message.
            val (resourceId, screenId) = if (hasToReply == true)
                R.raw.reply_message to "reply_message"
            else
                R.raw.send_message to "send_message"
            val screenDTO = FoundationLowCodeHelper.loadLowCodeScreen(
                resourceId, screenId, ApplicationConfiguration.instance.context
            )

            // A null screen is ignored, leaving screenData unchanged.
            screenDTO?.let { screenData.postValue(it) }
        }
    }
}
