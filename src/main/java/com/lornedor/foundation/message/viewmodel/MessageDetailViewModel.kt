/*
 * Backs a message-detail screen: it pages a message thread in through MessageController, gathers
 * the results into one growing list and publishes it, along with loading and error signals,
 * through LiveData. Each call to loadMessageDetails adds a new observer that appends arriving
 * messages to the shared list, while nextPageRange and pageCount decide whether another 50-item
 * page is requested. Attachments are fetched into attachmentLiveData and can then be written to a
 * cache subdirectory. The write uses the file name held in currentAttachment, so that property
 * must be set before saveAttachment runs.
 */
package com.lornedor.foundation.message.viewmodel

import android.webkit.MimeTypeMap

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.getOrCreateSubDirectory
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.message.Category
import com.lornedor.foundation.data.network.entity.message.SendSecureMessage
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.view.messagelist.MessageListModel
import com.lornedor.foundation.message.data.controller.MessageController

import java.io.File
import java.io.FileOutputStream
import java.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

class MessageDetailViewModel(private val messageController: MessageController) : ViewModel() {
    val screenLiveData = MutableLiveData<SBSScreenViewDTO>()
    /**
     * Always receives the same `messages` instance, which keeps growing with every loaded page.
     */
    val messagesLiveData = MutableLiveData<List<MessageListModel>>()

    private val loadingLiveData = MutableLiveData<Boolean>()
    val loading : LiveData<Boolean> = loadingLiveData

    private val messages = ArrayList<MessageListModel>()

    /**
     * Number of pages requested since the last reset, read by nextPageRange to skip repeat or
     * final-page requests.
     */
    private var pageCount : Int = 0

    val attachmentLiveData: MutableLiveData<Resource<Any?>> = MutableLiveData()

    val errorEvent: SingleLiveEvent<Resource<List<SendSecureMessage>>> = SingleLiveEvent()

    private val ioDispatcher by lazy { Dispatchers.IO }

    fun loadMessageDetails(owner: LifecycleOwner, messageId: String, count : Int = 0) {
        // A new LiveData and observer are made per call, so every page arrives through its own
        // observer but is added to the one shared list.
        val messageLiveData = MutableLiveData<Resource<List<SendSecureMessage>>>()
        messageLiveData.observe(owner) {
            when (it.status) {
                Resource.STATUS.LOADED_FROM_NETWORK,
                Resource.STATUS.LOADED_FROM_CACHE -> {
                    loadingLiveData.value = false
                    it.data?.let { list ->
                        for (message in list) {
                            messages.add(message.toMessageListModel())
                        }
                        messagesLiveData.value = messages
                    }
                }
                Resource.STATUS.OFFLINE_ERROR,
                Resource.STATUS.ERROR -> {
                    loadingLiveData.value = false
                    errorEvent.postValue(it)
                }
               else -> {
                   //Nothing to do
               }
            }
        }

        // count is the number of messages already shown; a null range means no request is made and
        // loading stays unchanged.
        val range = nextPageRange(count)
        range?.let {
            loadingLiveData.value = true
            messageController.loadMessageDetail(owner, messageId, it, messageLiveData)
        }
    }

    private fun nextPageRange(count: Int): String? {
        // Worked example: count 0 gives "0-49" and sets pageCount to 1; count 50 then gives
        // "50-99" (pageCount 2); count 30, or a repeated 50, is below pageCount*50 and returns
        // null.
        return when (count) {
            // Count 0 always yields a range, so reset must come before a reload or the first page
            // is appended twice.
            0 -> {
                pageCount++
                "0-49"
            }
            else -> {
                if (count < pageCount * 50) {
                    null
                } else {
                    pageCount++
                    "$count-${count + 49}"
                }
            }
        }
    }

    fun loadData() {
        viewModelScope.launch {
            val screen = FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.F,
                "message_detail",
                ApplicationConfiguration.instance.context
            )
            // A null screen is ignored, so observers keep their last value.
            screen?.let { screenLiveData.postValue(screen) }
        }
    }

    fun markAsRead(owner: LifecycleOwner, messageId: String) {
        viewModelScope.launch {
            // The sync date is the current instant as ISO-8601 text; the LiveData and event passed
            // below are fresh and unobserved, so the outcome is discarded.
            val messageLastSyncDate = Instant.now().toString()
            messageController.markMessageAsRead(
                owner, messageId,
                MutableLiveData<Any?>(), SingleLiveEvent<Any?>(),
                messageLastSyncDate
            )
        }
    }

    /**
     * Clears paging and the cached list; messagesLiveData is not re-emitted here.
     */
    fun reset() {
        pageCount = 0
        messages.clear()
    }

    fun saveAttachment(
        attachmentData: ResponseBody?,
        cacheDir: File,
        onSuccess: ((File) -> Unit)? = null,
        onFailure: ((Exception) -> Unit)?= null
    ) {
        // A null body calls onFailure straight away on the caller's thread, without launching
        // anything.
        attachmentData?.let {
            viewModelScope.launch {
                try {
                    // Don't forget to save the file in an I/O Dispatcher
                    // Also the suspendable function has to be called from a coroutine scope
                    val theSavedFile = withContext(ioDispatcher) {
                        saveFile(cacheDir,  it)
                    }

                    // Runs after the write, back in viewModelScope's context; any exception from
                    // saveFile goes to onFailure instead.
                    onSuccess?.invoke(theSavedFile)
                } catch (e: Exception) {
                    // Something went wrong
                    onFailure?.invoke(e)
                }
            }
        } ?: onFailure?.invoke(IllegalStateException("ResponseBody is null"))
    }

    private fun saveFile(cacheDir: File, attachmentData: ResponseBody): File {
        val file =
            cacheDir.getOrCreateSubDirectory("foundationDeletableDir", false)
        val directoryPath = file?.path

        // Uses the third element of currentAttachment, then the first, then "MessageAttachment"
        // plus an extension looked up from the content type, or no extension.
        val theFileName = currentAttachment.third
            ?: currentAttachment.first
            ?: "MessageAttachment${MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(attachmentData.contentType().toString())?.let { ".$it" } ?: ""}"
        val attachedFile = File(directoryPath, theFileName)
        val baseDirectory = File(directoryPath ?: "").canonicalFile
        // Rejects names whose canonical path leaves the attachment directory, for example "../x".
        if (!attachedFile.canonicalFile.toPath().startsWith(baseDirectory.toPath())) {
            throw IllegalArgumentException("Attachment file name resolves outside the attachment directory")
        }
        val inputStream = attachmentData.byteStream()

        // Both streams are closed by use; an existing file with the same name is overwritten.
        inputStream.use { input ->
            FileOutputStream(attachedFile).use { output ->
                input.copyTo(output)
            }
        }
        return attachedFile
    }

    /**
     * Must be assigned before saveAttachment; if unset, the access throws, and saveAttachment
     * hands that exception to onFailure.
     */
    lateinit var currentAttachment: Triple<String?, String?, String?>

    fun loadAttachment(owner: LifecycleOwner, messageId: String, attachmentId: String) {
        // Posts LOADING before the controller starts, so observers can show progress.
        attachmentLiveData.postValue(Resource<Any?>().apply { status = Resource.STATUS.LOADING })
        messageController.loadAttachment(owner, attachmentLiveData, messageId, attachmentId)
    }

    /**
     * Category of the newest loaded message, or null before any message is loaded.
     */
    fun getCategory(): Category? = messages.lastOrNull()?.category

    companion object
}
