/*
 * Holds paged state for a message inbox list. loadMessages observes a response LiveData and asks
 * MessageController on the IO dispatcher to fill it. Each List response then replaces the posted
 * messages, the next-range cursor and the has-more flag. loadInfoPanel separately loads a low-code
 * screen from a raw resource into screenLiveData. reset clears both values and the paging state so
 * the next load starts again from buildRange.
 */
package com.lornedor.foundation.message.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.message.data.controller.MessageController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageInboxViewModel(
    private val messageController: MessageController,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * Each List response replaces the value with that response's data, and reset sets it to null.
     */
    private val messagesLiveData = MutableLiveData<List<*>?>()
    private val pageSize = PAGE_SIZE

    /**
     * Next range taken from the last List response; null before the first load and after reset.
     */
    private var cursor: String? = null
    private var isLoading = false
    private var hasMoreElements = true

    private val screenLiveData = MutableLiveData<SBSScreenViewDTO?>()

    /**
     * Inclusive range of the first page: with a page size of 20 this gives "0-19".
     */
    fun buildRange(): String = "0-${pageSize - 1}"


    fun loadMessages(
        owner: LifecycleOwner,
        forceRefresh: Boolean,
        sbsFoundationException: SingleLiveEvent<Any?>,
        liveData: MutableLiveData<RangeResponse<*>> = MutableLiveData(),
        requestedRange: String?,
    ) {
        // Each call adds another observer tied to owner's lifecycle, and the default argument
        // gives each call its own fresh LiveData. A response whose data is not a List leaves
        // isLoading, cursor and hasMoreElements unchanged.
        liveData.observe(owner) { response ->
            (response.data as? List<*>)?.let { data ->
                isLoading = false
                messagesLiveData.postValue(data)
                cursor = response.formatRange(pageSize)
                // No next range means the last page has been loaded
                hasMoreElements = !response.formatRange(pageSize).isNullOrEmpty()
            }
        }

        viewModelScope.launch(ioDispatcher) {
            // Set inside the coroutine just before the controller call; only the observer above
            // clears it.
            isLoading = true
            messageController.loadMessages(
                forceRefresh,
                liveData,
                requestedRange,
                sbsFoundationException
            )
        }
    }

    fun loadInfoPanel(context: Context, isEmpty: Boolean) {
        // A non-empty inbox restricts the screen to the info panel id, while an empty one passes a
        // null filter.
        val filter = if (!isEmpty) listOf("message-inbox-info-panel") else null
        viewModelScope.launch {
            val screenDTO = FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.message_inbox, "message_inbox", context, filter
            )
            // A null result posts nothing, so the previous screen value stays.
            screenDTO?.let { screenLiveData.postValue(it) }
        }
    }

    fun reset() {
        // These use setValue, so reset must run on the main thread; isLoading is left as it is.
        screenLiveData.value = null
        messagesLiveData.value = null
        cursor = null
        hasMoreElements = true
    }

    fun getCursor(): String? = cursor

    fun getMessagesLiveData(): MutableLiveData<List<*>?> = messagesLiveData

    fun getScreenLiveData(): MutableLiveData<SBSScreenViewDTO?> = screenLiveData

    /**
     * The lambda reads the flag each time it is invoked, so a holder sees later changes rather
     * than a snapshot.
     */
    fun isLoadingExposed(): () -> Boolean = { isLoading }

    fun getHasMoreElements(): Boolean = hasMoreElements

    companion object {
        private const val PAGE_SIZE = 20
    }

}
