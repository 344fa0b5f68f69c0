/*
 * Drives an SMS one-time-code screen. On creation it registers LiveData observers on
 * SMSVerificationViewModel and asks it to load content. When a phone number and screen description
 * arrive, it builds the views through a data provider whose resend and verify callbacks point back
 * into this class. A 30 second CountDownTimer gates resending through resendEnabledData, which the
 * provider also holds. Verification results arrive on resendResponseData and, depending on two
 * boolean intent flags, lead either to a connection check and further navigation or to finishing
 * with a result for the caller.
 */
package com.lornedor.foundation.smsverification.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.molecules.SBSUILabel
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.controller.SMSVerificationDataProvider
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.smsverification.viewmodel.SMSVerificationViewModel
import com.lornedor.foundation.uicomponents.view.extensions.createDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class SMSVerificationActivity : ConfirmableActionActivity<SMSVerificationViewModel>() {

    public companion object {
        /**
         * Intent extra keys read with a false default, so a caller that sets neither flag gets the
         * plain result-returning behaviour.
         */
        private const val IS_SOURCE_SET_UP_TRUSTED_UI_KEY = "is_source_set_up_trusted_ui"
        private const val IS_SOURCE_MANAGE_TRUSTED_UI_KEY = "is_source_manage_trusted_ui"
    }

    /**
     * Filled from the first LABEL content item of the screen; its text is used as the localization
     * key for the countdown message.
     */
    private var labelProps: LabelProps? = null
    private val viewModel by viewModel<SMSVerificationViewModel>()
    private lateinit var dataProvider: SMSVerificationDataProvider
    /**
     * Holds the last SBSUILabel created in refreshUi, which the timer updates and hides.
     */
    private var countdownLabel: SBSUILabel? = null
    private var retryLimit = 10
    /**
     * Shared with the data provider; set to false when a countdown starts and to true when it
     * finishes.
     */
    private val resendEnabledData = MutableLiveData<Boolean>()

    // 30 second resend countdown; the label shows the remaining seconds and resend is enabled when it ends
    private val countDownTimer by lazy {
        object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks of one second or less leave the label unchanged. At 1500 ms it shows "1",
                // because integer division gives 1500 / 1000 = 1, and the label is then hidden by
                // onFinish.
                if (millisUntilFinished > 1000) {
                    labelProps?.let {
                        LocalizationUtils.getLocalizedString(
                            LowCodeController.PACKAGE.FOUNDATION, it.text,
                            (millisUntilFinished / 1000).toString()
                        )?.apply {
                            countdownLabel?.setTitleText(this)
                        }
                    }

                }
            }

            override fun onFinish() {
                resendEnabledData.value = true
                countdownLabel?.visibility = View.GONE
            }
        }
    }

    private fun cancelCountDown() = countDownTimer.cancel()

    override fun onConfirmableException(confirmableResponse: ConfirmableExeption?) {

    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {

    }

    override fun getViewModelClass(): Class<SMSVerificationViewModel> {
        return SMSVerificationViewModel::class.java
    }

    /**
     * Observers are attached before the load starts, so the first screen and errors reach the
     * handlers below. The confirmable action id is passed on only when the intent carries one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        sendSmsCode()
        intent.getStringExtra("confirmable_action_id")?.let {
            viewModel.setConfirmableActionId(it)
        }
    }

    private fun observeViewModel() {
        viewModel.pairLiveData.observe(this, { (phoneNumber, screenDto) ->
            if (phoneNumber != null && screenDto != null)
                refreshUi(phoneNumber, screenDto)
        })
        viewModel.errorEvent.observe(this, {
            // With the set-up flag the error is shown through handleErrorStatus and the screen
            // stays open. Otherwise the error is returned to the caller; the cast yields null when
            // the error is not a ConfirmableExeption.
            if (isSetUpTrustedSourceUi()) handleErrorStatus(
                it.status,
                it.error as? SBSFoundationException,
                PACKAGE.FOUNDATION
            ) else {
                setResult(RESULT_CANCELED, Intent()
                    .putExtra("authentication_result", it.error as? ConfirmableExeption))
                finish()
            }
        })

        viewModel.eventLiveData.observe(this, {
            // dataProvider is lateinit, so this assumes refreshUi has run; an earlier event would
            // throw UninitializedPropertyAccessException.
            dataProvider.getFieldModel("sms_verification_input")?.apply {
                setLoadingVisible(false)
                showError(null)
            }
        })
        viewModel.resendResponseData.observe(this, {
            setLoadingVisible(false)
            // flowFailed publishes here too, so only a completed or exempted state counts as verified.
            val state = it.data?.attributes?.state
            // The lowercase() calls make both literals "completed" and "exempted", and the
            // comparison is case-sensitive, so a state of "COMPLETED" does not count as verified.
            val isValidated = state == "COMPLETED".lowercase() || state == "EXEMPTED".lowercase()
            // Navigation to the device only happens when the intent has a device_id and the state
            // counts as verified.
            intent.getStringExtra("device_id")?.takeIf { isValidated }?.apply {
                viewModel.navigateTo(this)
            }
            // The trusted source flows go on to a connection check once verified; a failed flow
            // returns RESULT_CANCELED. Any other caller gets RESULT_OK with the response and judges
            // its state itself.
            if (isSetUpTrustedSourceUi() || isManageTrustedSourceUi()) {
                if (isValidated) viewModel.checkConnection(this) else { setResult(RESULT_CANCELED); finish() }
            } else {
                setResult(
                    RESULT_OK,
                    Intent().putExtra("authentication_result", it)
                )
                finish()
            }
        })
        viewModel.connectionReadyData.observe(this, {
            // The set-up flow moves on to the KYC screen without finishing this activity; any
            // other caller reaching this point gets RESULT_OK and the activity closes.
            if (isSetUpTrustedSourceUi())
                NavigationUtility.navigateTo(
                    this,
                    NavigationUtility.Screen.KYC,
                    intent.getBooleanExtra("isUserComingAfterOnboarding", false)
                )
            else {
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun isManageTrustedSourceUi() = intent.getBooleanExtra(IS_SOURCE_MANAGE_TRUSTED_UI_KEY, false)
    private fun isSetUpTrustedSourceUi() = intent.getBooleanExtra(IS_SOURCE_SET_UP_TRUSTED_UI_KEY, false)

    private fun sendSmsCode() {
        setLoadingVisible(true)
        viewModel.loadContent(this, viewModel.errorEvent)
    }

    /**
     * Runs on every pairLiveData emission and rebuilds the content from scratch: old views are
     * removed, a space is added first, and a space follows each created view. It ends by
     * restarting the countdown and hiding the loader.
     */
    private fun refreshUi(phoneNumber: String, screenDto: SBSScreenViewDTO) {
        dataProvider =
            SMSVerificationDataProvider(phoneNumber, ::resend, ::verify, null, resendEnabledData)
        val viewFactory = SBSFoundationViewModelFactory(
            this,
            dataProvider,
            PACKAGE.FOUNDATION
        )
        header?.apply {
            HeaderModel(PACKAGE.FOUNDATION, this, this@SMSVerificationActivity, screenDto.header).setup()
            setupHeader()
        }

        screenDto.contents.let { contentItems ->
            contentItems.firstOrNull { it.type == DesignElementType.LABEL.typeName }?.apply {
                labelProps = Gson().fromJson(props, LabelProps::class.java)
            }
            blurContainer?.removeAllViews()
            addView(createSpace(this))
            viewFactory.createViews(contentItems).forEach {
                when (it) {
                    is SBSButton -> {
                        // Buttons are sized to wrap their content instead of using the container's
                        // default width.
                        addViewWithMargins(
                            it,
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    }
                    is SBSUILabel -> {
                        addView(it)
                        countdownLabel = it
                    }
                    else -> {
                        addView(it)
                    }
                }
                addView(createSpace(this))
            }
        }

        screenDto.bottomElements?.let { bottomItems ->
            bottomLayout?.removeAllViews()
            // Clears the start and end padding but keeps the existing top and bottom padding.
            bottomLayout?.apply { setPaddingRelative(0, paddingTop, 0, paddingBottom) }
            viewFactory.createViews(bottomItems).forEach {
                addBottomView(it)

            }
        }
        startCountDown()
        setLoadingVisible(false)
    }

    private fun resend(formName: String) {
        when (formName) {
            "resend_otp" -> {
                // When getResendLimit() returns a value above zero, the dialog is shown and no
                // code is sent or countdown started.
                if (viewModel.getResendLimit() > 0) {
                    createDialog(viewModel.getResendErrorDialogProperties())
                    return
                }
                viewModel.resendCode(this, confirmableManager)
                startCountDown()
            }
        }
    }

    /**
     * The timer is started first and resend is disabled right after; onFinish re-enables it 30
     * seconds later.
     */
    private fun startCountDown() {
        countDownTimer.start()
        resendEnabledData.value = false
        countdownLabel?.visibility = View.VISIBLE
    }

    private fun verify(formName: String) {
        when (formName) {
            "verify_otp" -> {
                // If collectFormValues returns null, nothing is sent. Otherwise optString returns
                // a string (empty when the field is missing), which is sent with the loader shown.
                val formValues = dataProvider.collectFormValues()
                val code = formValues?.optString("sms_verification_input")
                code?.let {
                    setLoadingVisible(true)
                    viewModel.verifyCode(this, confirmableManager, it)
                }
            }
        }
    }

    override fun showResponse(confirmableResponse: ConfirmableResponse) {

    }

    /**
     * Used by resendCode and verifyCode, which receive confirmableManager from this activity.
     */
    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(confirmableViewModel, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls from touching the label and LiveData
        // after the activity is gone.
        cancelCountDown()
    }
}
