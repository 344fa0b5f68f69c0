package com.lornedor.foundation.message.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSTextArea
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.success.ui.SBSSuccessActivity
import com.lornedor.foundation.common.utils.clearImageCache
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.common.success.SBSSuccessModel
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.data.network.entity.message.Category
import com.lornedor.foundation.data.network.entity.message.CategoryRequest
import com.lornedor.foundation.data.network.entity.message.MessageRequest
import com.lornedor.foundation.data.network.entity.message.ThreadRequest
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE.FOUNDATION
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity
import com.lornedor.foundation.message.data.MessageDataProvider
import com.lornedor.foundation.message.viewmodel.MessageViewModel
import com.lornedor.foundation.uicomponents.view.extensions.getSerializableExtraCompat
import org.koin.android.ext.android.inject

/**
 * An activity for sending messages.
 *
 */
class MessageActivity : MainActivity() {

    private var dataProvider: MessageDataProvider? = null
    private val viewModel by inject<MessageViewModel>()

    private var messageField: SBSTextArea? = null
    private var sendObserverAttached = false

    override fun setBottomLayoutPadding(
        _leftPadding: Int?,
        _rightPadding: Int?,
        _bottomPadding: Int?,
        _topPadding: Int?,
    ) {
        // Left and right padding are always discarded, so the bottom layout keeps only the bottom
        // and top padding passed in.
        super.setBottomLayoutPadding(null, null, _bottomPadding, _topPadding)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen observers are attached before loadScreen is requested, so the first
        // screenData is handled.
        initScreenObservers()

        // The loading state stays visible until a non-null screenData arrives and initUi has run.
        setLoadingVisible(true)
        val isFromReplyScreen = intent.getBooleanExtra(MESSAGE_REPLY_SCREEN, false)
        viewModel.loadScreen(isFromReplyScreen)

        blurContainer?.setOnClickListener {
            setKeyboardVisible(false, blurContainer)
        }
    }

    /**
     * This is registered as a property initializer so that it exists before the activity is
     * started, which the Activity Result API requires.
     */
    private val resultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // The success screen returned OK, so OK is passed on to this activity's caller and
                // this screen closes too.
                setResult(RESULT_OK)
                finish()
            }
        }

    /**
     * Starts a success activity to show the success message.
     */
    private fun startSuccessActivity() {
        val intent = Intent(this, SBSSuccessActivity::class.java)

        val success = SBSSuccessModel(
            defaultScreen = R.raw.T,
            screenIdentifier = "send_message_success",
        )

        intent.putExtra(SUCCESS_INFO_KEY, success)
        // This is launched for a result so that the success screen's OK result also finishes this
        // activity.
        resultLauncher.launch(intent)
    }

    /**
     * Validates the user input and sends the message in case of successful validation.
     */
    private fun onSendButtonClick(sbsActionIdentifier: String) {
        // The keyboard is hidden before any action, including navigation.
        setKeyboardVisible(false, blurContainer)

        // Any identifier other than "send_message" is treated as a route. If no intent is
        // resolved, the click does nothing.
        when (sbsActionIdentifier) {
            "send_message" -> {
                validateAndSend()
            }

            else -> {
                val intent = FoundationRoutingActionIntent(FOUNDATION)
                    .getIntent(this, sbsActionIdentifier)

                intent?.let {
                    startActivity(it)
                }
            }
        }
    }

    /**
     * Performs form validation and initiates message sending if the form is valid.
     *
     * This function checks the validity of the message text and any uploaded attachments.
     * It also determines whether a category selection is required based on the
     * `is_from_reply_screen` intent extra. If all validations pass, it sends
     * the message using the appropriate method (`sendWithThread` or `sendWithCategory`).
     * If the message text is missing, a required error is shown on the message field.
     */
    private fun validateAndSend() {
        // The send-result observer is attached here, just before sending, rather than in onCreate.
        if (!sendObserverAttached) {
            initObservers()
            sendObserverAttached = true
        }
        val isFromReplyScreen =
            intent.getBooleanExtra(MESSAGE_REPLY_SCREEN, false)

        val messageText = messageField?.textEditText?.text.toString().trim()

        // If there is no upload field, the attachments count as valid. Compare sendWithCategory,
        // where a missing category field blocks sending.
        val uploadedFieldValidation =
            dataProvider
                ?.getFieldModel(MESSAGE_FORM_FIELD_KEY_UPLOAD_DOCUMENT)
                ?.validate() ?: true
        val hasText = viewModel.hasText(messageText)
        val isInErrorState = messageField?.isInErrorState() == true
        // This is true only when the text is non-empty and the field is not already showing an
        // error. The category itself is not checked here.
        val categoryValidation = hasText && !isInErrorState
        val attachmentsList = dataProvider
            ?.getFormFieldValue(MESSAGE_FORM_FIELD_KEY_UPLOAD_DOCUMENT) as? List<*>

        // Reply screens send into the existing thread, and all other screens send under a chosen
        // category. Both require valid text and a valid upload field.
        if (categoryValidation && isFromReplyScreen && uploadedFieldValidation) {
            sendWithThread(messageText, attachmentsList)
        } else if (categoryValidation && !isFromReplyScreen && uploadedFieldValidation) {
            sendWithCategory(messageText, attachmentsList)
        } else if (!hasText) {
            messageField?.showRequiredError()
        }
    }

    /**
     * Sends a message with a thread reference.
     */
    private fun sendWithThread(
        messageText: String,
        attachmentsList: List<*>?,
    ) {
        val categorySelected =
            intent.getSerializableExtraCompat(
                MESSAGE_CATEGORY_DATA, Category::class.java,
            )

        // If the category or reply id extra is missing, an empty string is sent in its place.
        val key = categorySelected?.identifier ?: ""
        val value = intent.getStringExtra(MESSAGE_REPLY_ID) ?: ""

        viewModel.sendMessage(
            this,
            MessageRequest(
                category = CategoryRequest(identifier = key),
                message = messageText,
                thread = ThreadRequest(
                    identifier = value,
                ),
            ),
            attachmentsList?.filterIsInstance<UploadDocumentEntity>(),
            contentResolver,
        )
    }

    /**
     * Sends a message with a category.
     */
    private fun sendWithCategory(
        messageText: String,
        attachmentsList: List<*>?,
    ) {
        // If there is no category field, or it fails validation, nothing is sent and this method
        // returns silently.
        val categoryValidation = dataProvider
            ?.getFieldModel(MESSAGE_FORM_FIELD_KEY_CATEGORY)
            ?.validate() ?: false

        if (categoryValidation) {
            // Kotlin's toString on a null value gives the text "null".
            val id = dataProvider?.getFormFieldValue(MESSAGE_FORM_FIELD_KEY_CATEGORY).toString()

            viewModel.sendMessage(
                this,
                MessageRequest(
                    category = CategoryRequest(identifier = id),
                    message = messageText,
                ),
                attachmentsList?.filterIsInstance<UploadDocumentEntity>(),
                contentResolver,
            )
        }
    }

    /**
     * Initiates the observation of the message send result LiveData.
     *
     * This function observes changes to the `sendResultEvent` LiveData from the `viewModel`
     * and handles different scenarios based on the result:
     * - **Success:** Clears the image cache and, if the message was sent from the reply screen,
     *   sets the activity result to OK and finishes. Otherwise, it starts the success activity.
     * - **Loading:** Sets the UI to a loading state.
     * - **Loading End:** Removes the loading state from the UI.
     * - **Error:** Handles the error using the default foundation error handler.
     */
    private fun initObservers() {
        viewModel.sendSecureMessageEvent.observeWithCallbacks(
            owner = this@MessageActivity,
            onLoaded = { _ ->
                clearImageCache()

                val isFromReplyScreen =
                    intent.getBooleanExtra(MESSAGE_REPLY_SCREEN, false)

                if (isFromReplyScreen) {
                    // The reply flow returns straight to the caller without showing the success
                    // screen.
                    setResult(RESULT_OK)
                    finish()
                } else {
                    startSuccessActivity()
                }
            },
            onLoading = {
                setLoadingVisible(true)
            },
            onFinishLoading = {
                setLoadingVisible(false)
            },
            onGenericError = { throwable ->
                handleErrorStatus(
                    Resource.STATUS.ERROR,
                    throwable as? SBSFoundationException,
                    FOUNDATION,
                )
            },
            onOfflineError = { throwable -> getErrorHandler(FOUNDATION)(throwable ?: Throwable()) },
        )
    }

    /**
     * Initializes observers for screen data and error events.
     *
     * This function sets up observers for changes in screen data and error events
     * using LiveData. When the screen data changes and is not null, it calls the `initUi`
     * function to update the UI with the new data and disables the loading UI. If an error
     * occurs, it handles the error using the default foundation error handler.
     */
    private fun initScreenObservers() {
        // A null screenData is ignored, so the loading state remains visible.
        viewModel.screenData.observe(this) { screenDTO ->
            screenDTO?.let {
                initUi(it)
                setLoadingVisible(false)
            }
        }
        // Only SBSFoundationException errors reach the default handler. Any other error is dropped
        // here.
        viewModel.errorEvent.observe(this) { resource ->
            val exception = (resource as? Resource<*>)?.error as? SBSFoundationException

            exception?.let {
                handleErrorStatus(
                    Resource.STATUS.ERROR,
                    it,
                    FOUNDATION,
                )
            }
        }
    }

    /**
     * Initializes and configures the user interface using the provided screen data.
     *
     * This function sets up the header, content, and bottom elements of the screen based on
     * the information contained within the [SBSScreenViewDTO]. It utilizes a
     * [SBSFoundationViewModelFactory] to dynamically create the appropriate UI components.
     *
     * @param screenDTO The data transfer object containing the configuration for the screen,
     *                  including header and content details.
     */
    private fun initUi(screenDTO: SBSScreenViewDTO) {
        // dataProvider is rebuilt on every screenData emission. Until the first emission it is
        // null, so validation falls back to the defaults above.
        val dataProvider = MessageDataProvider(
            intent.getStringExtra(MESSAGE_TITLE),
            ::onSendButtonClick,
            null,
            viewModel.errorEvent,
        )
        this.dataProvider = dataProvider

        val factory =
            SBSFoundationViewModelFactory(
                context = this,
                screenDataProvider = dataProvider,
                packageName = FOUNDATION,
            )

        header?.let { containerHeader ->
            val headerModel = HeaderModel(
                packageName = FOUNDATION,
                sbsHeader = containerHeader,
                context = this,
                dto = screenDTO.header,
                model = dataProvider,
            )
            headerModel.render()

            val isFromReplyScreen =
                intent.getBooleanExtra(MESSAGE_REPLY_SCREEN, false)

            // On the reply screen, the back arrow is hidden and header actions go to onDoneClick.
            // Only the "message_reply_done" action closes the screen.
            if (isFromReplyScreen) {
                headerModel.setBackNavigation(
                    mustDisplayBackArrow = false,
                    backAction = ::onDoneClick,
                )
                headerModel.setFontStyle(SBSTextView.SBSTextViewStyle.CALLOUT_REGULAR.label)
            } else {
                setupHeader()
            }
        }

        screenDTO.apply {
            val blurContainer = blurContainer
            // The old views are cleared so that a repeated screenData emission does not stack
            // duplicate content.
            blurContainer?.removeAllViews()

            addView(this@MessageActivity.createSpace())
            factory.createViews(contents).forEach { view ->
                addView(view)
                // If the contents hold several SBSTextArea views, the last one becomes
                // messageField.
                if (view is SBSTextArea) {
                    messageField = view
                }
                addView(this@MessageActivity.createSpace())
            }

            bottomElements?.let { bottomElementsDTO ->
                bottomLayout?.removeAllViews()
                val bottomElementViews = factory.createViews(bottomElementsDTO)
                bottomElementViews.forEach { addBottomView(it) }
            }
        }
    }

    /**
     * Handles the "Done" button click event.
     *
     * This function is called when the "Done" button is clicked. If the clicked [SBSMenuAction]
     * has the identifier "message_reply_done", it finishes the current activity.
     *
     * @param sbsAction The [SBSMenuAction] that triggered the click event.
     */
    private fun onDoneClick(sbsAction: SBSMenuAction) {
        if (sbsAction.identifier == HEADER_DONE_BUTTON) {
            finish()
        }
    }

    companion object {
        private const val HEADER_DONE_BUTTON = "message_reply_done"
        private const val MESSAGE_REPLY_SCREEN = "is_from_reply_screen"
        private const val MESSAGE_TITLE = "message_title"
        private const val MESSAGE_CATEGORY_DATA = "category_data"
        private const val MESSAGE_REPLY_ID = "message_id"
        private const val MESSAGE_FORM_FIELD_KEY_UPLOAD_DOCUMENT = "upload_document"
        private const val MESSAGE_FORM_FIELD_KEY_CATEGORY = "category"
        private const val SUCCESS_INFO_KEY = "success_info"
    }
}
