/*
 * Shows one message's detail screen, built from a low-code screen description, and loads the
 * message and its related message list. It also lets the user download and share attachments or
 * open a reply flow. onCreate attaches the attachment and screen observers and then starts the
 * view model load. When the screen description arrives, the UI is rebuilt and the intent's ids are
 * used to load details and mark the inbox entry read. Message lists pass from the view model into
 * a LiveData that the screen's data provider reads. Downloaded attachments are saved under
 * cacheDir and shared through a FileProvider URI.
 */
package com.lornedor.foundation.message.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.wipeOut
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.message.data.MessageDetailDataProvider
import com.lornedor.foundation.message.viewmodel.MessageDetailViewModel
import org.koin.android.ext.android.inject
import com.lornedor.foundation.lowcode.view.messagelist.MessageListModel
import java.io.File
import okhttp3.ResponseBody
import java.io.Serializable

class MessageDetailActivity : MainActivity() {
    private val viewModel by inject<MessageDetailViewModel>()
    /**
     * Lives for the whole activity rather than per provider, so each provider created by createUI
     * reads the same, latest message list.
     */
    private val messageListLiveData = MutableLiveData<List<MessageListModel>?>()

    /**
     * Registered as a field initializer so registration happens before the activity starts. A
     * RESULT_OK from the reply flow resets the view model and reruns the full load, starting again
     * from the screen description.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.reset()
            viewModel.loadData()
        }
    }

    override fun setBottomLayoutPadding(leftPadding: Int?, rightPadding: Int?, bottomPadding: Int?, topPadding: Int?) {
        // Left and right padding are dropped here; only bottom and top reach the base class.
        super.setBottomLayoutPadding(null, null, bottomPadding, topPadding)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached before loadData starts the request, so screen, message and error
        // results have listeners when they arrive.
        initAttachmentObserver()
        initScreenObserver()
        setLoadingVisible(true)
        viewModel.loadData()
    }

    override fun onDestroy() {
        try {
            // A failure while clearing this cache folder is only logged, so super.onDestroy still
            // runs.
            wipeOut(File(cacheDir, "foundationDeletableDir"))
        } catch (e: Exception) {
            SBSLogger.logException(throwable = e)
        }

        super.onDestroy()
    }

    private fun initScreenObserver() {
        // Every screen emission, including the one after a reply reload, rebuilds the UI and
        // requests details and mark-as-read again when the extras are present.
        viewModel.screenLiveData.observe(this) {
            createUI(it)
            intent.extras?.getString("message_id")?.let {
                viewModel.loadMessageDetails(this, it)
            }
            intent.extras?.getString("message_inbox_id")?.let {
                viewModel.markAsRead(this, it)
            }
        }
        viewModel.messagesLiveData.observe(this) {
            messageListLiveData.value = it
            setLoadingVisible(false)
        }
        // An error that is not an SBSFoundationException skips the loading reset and handleError
        // and goes straight to finish.
        viewModel.errorEvent.observe(this) { resource ->
            (resource.error as? SBSFoundationException)?.let {
                setLoadingVisible(false)
                val errorResponse = it.errorResponse
                for (feedback in errorResponse.feedbacks) {
                    // An invalid range keeps the screen open without reporting the error
                    if (feedback.code == "INVALID_RANGE") {
                        return@observe
                    }
                }

                handleError(it, LowCodeController.PACKAGE.BANKING, resource.status)
            }

            finish()
        }
        viewModel.loading.observe(this) {
            setLoadingVisible(it)
        }

    }

    private fun initAttachmentObserver() {
        viewModel.attachmentLiveData.observeWithCallbacks(this, { data ->
            val responseBody = data as? ResponseBody
            viewModel.saveAttachment(responseBody, cacheDir, { file ->
                shareAttachment(file, responseBody?.contentType()?.toString() ?: "*/*")
            })
        }, { setLoadingVisible(true) },
            { setLoadingVisible(false) },
            { handleError(it as SBSFoundationException, LowCodeController.PACKAGE.FOUNDATION) },
            { handleError(it as SBSFoundationException, LowCodeController.PACKAGE.FOUNDATION) })
    }

    private fun createUI(screenDTO: SBSScreenViewDTO) {
        // The provider receives the title extra, the shared message list and three callbacks: one
        // for picking a message, one for downloading an attachment and one for a bottom-view
        // action.
        val provider = MessageDetailDataProvider(intent.getStringExtra("message_title"), messageListLiveData, { messageId ->
            val extras = intent.extras
            if (extras != null) {
                extras.getString("message_id")?.let {
                    // A null picked id is sent as 0. Example: message_id "A12" with a null pick
                    // calls loadMessageDetails(this, "A12", 0).
                    viewModel.loadMessageDetails(this, it, messageId ?: 0)
                }
            }
        }, { id, attachmentId, name ->
            downloadAttachment(id, attachmentId, name)
        }, {
            onBottomViewClicked(it)
        }, null)
        val factory = SBSFoundationViewModelFactory(this, provider, LowCodeController.PACKAGE.FOUNDATION)
        // The header model is bound only when both the header DTO and the header view exist.
        // setupHeader runs whenever the DTO exists.
        screenDTO.header?.let { headerDTO ->
            header?.let { HeaderModel(LowCodeController.PACKAGE.FOUNDATION, it, this, headerDTO, provider).bind() }
            setupHeader()
        }
        val contents = screenDTO.contents
        // Views are removed from blurContainer before the newly created content views are added.
        blurContainer?.removeAllViews()
        factory.createViews(contents).forEach {
            if (it is WebView) {
                it.tag = null
            }
            addToContent(it)
        }

        // Bottom views are replaced only when the description has bottom elements; otherwise
        // earlier bottom views stay.
        screenDTO.bottomElements?.let { bottomElements ->
            bottomLayout?.removeAllViews()
            factory.createViews(bottomElements).forEach {
                addBottomView(it)
            }
        }
    }

    private fun onBottomViewClicked(action: String) {
        val intent = FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(this, action)
        if (intent != null) {
            // Extras whose value is null are skipped, so only the values that exist are forwarded
            // to the reply screen.
            listOf<Pair<String, Serializable?>>(
                "message_id" to this.intent.getStringExtra("message_id"),
                "message_title" to this.intent.getStringExtra("message_title"),
                "category_data" to viewModel.getCategory()
            ).forEach {
                it.second?.let { serializable -> intent.putExtra(it.first, serializable) }
            }
            intent.putExtra("is_from_reply_screen", true)
            // Launching through resultLauncher is what lets a RESULT_OK from that screen trigger
            // the reload.
            resultLauncher.launch(intent)
        }
    }

    private fun downloadAttachment(messageId: String, attachmentId: String, documentName: String) {
        // The downloaded body comes back through attachmentLiveData and is handled by the observer
        // set up in initAttachmentObserver.
        viewModel.currentAttachment = Triple(messageId, attachmentId, documentName)
        viewModel.loadAttachment(this, messageId, attachmentId)
    }

    private fun shareAttachment(file: File, contentType: String) {
        val fileUri = FileProvider.getUriForFile(this, SBSFoundation.fileProviderAuthority, file)
        val sharingIntent = Intent(Intent.ACTION_SEND).also {
            it.type = contentType
            it.putExtra(Intent.EXTRA_STREAM, fileUri)
            it.putExtra(Intent.EXTRA_TITLE, file.name)
            // The read-grant flag lets the app the user picks open the content URI of the cached
            // file.
            it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        try {
            startActivity(Intent.createChooser(sharingIntent, null))
        } catch (e: ActivityNotFoundException) {
            // When no app can take the share, the failure is logged and the user sees nothing.
            SBSLogger.logException(message = "Can't share attachment", throwable = e)
        }
    }

    companion object {

    }
}
