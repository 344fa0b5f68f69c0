/*
 * Lets the user pick a reason and block the card passed in the intent, then returns RESULT_CODE to
 * the caller. onCreate builds a BlockCardDataProvider whose callbacks record the chosen reason and
 * route screen actions. It then loads a low-code screen and renders its contents, bottom elements
 * and header through a BankingViewModelFactory. An action either opens a routed intent or, when a
 * reason is valid, calls blockViewModel.blockCard with loading, success and error callbacks.
 * Success arrives through onConfirmableSuccess, the success callback or a pushed "completed" state
 * observed in setupPush, and each of these ends in finishWithResult.
 */
package com.lornedor.banking.application.banking.cards.view.cardblock

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.cards.viewmodel.BlockCardViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.cards.controller.BlockCardDataProvider
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createDefaultSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BlockCardActivity : ConfirmableActionActivity<BlockCardViewModel>() {

    companion object {
        private const val DEFAULT_OPTIONS_ERROR_MESSAGE = "default_options_error_message"
        /**
         * Custom result code set by finishWithResult, distinct from Activity.RESULT_OK (-1);
         * exposed through getResultCode.
         */
        private const val RESULT_CODE = 5501

        // Result code set once the card has been blocked.
        fun getResultCode(): Int {
            return RESULT_CODE
        }
    }

    /**
     * True while the low-code screen is loading; onResume reapplies it so the spinner survives a
     * pause mid-load, and if it is still true after loading, loadScreen returned null.
     */
    private var loadingPending: Boolean = false

    override fun getViewModelClass(): Class<BlockCardViewModel> = BlockCardViewModel::class.java

    /**
     * Obtained from Koin; handles tracking, reason selection and the block request.
     */
    val blockViewModel: BlockCardViewModel by viewModel()
    /**
     * Code of the last CardBlockReason picked; null until the user chooses one, and handed to
     * selectReason when an action fires.
     */
    private var selectedOption: String? = null

    /**
     * Passed to the data provider as its errorObserver: reset to an empty string when a reason is
     * picked, and set to a localized message when an action fires without a usable reason.
     */
    val optionsError: MutableLiveData<String> = MutableLiveData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        setupPush()
    }

    override fun onResume() {
        super.onResume()
        trackEvent("cards_block")
        // Runs on every resume, so the spinner always matches loadingPending rather than whatever
        // was shown before pausing.
        loadingCallback(loadingPending).invoke()
    }

    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(confirmableViewModel, this)
    }

    private fun finishWithResult() {
        // The card is read from the intent again here, so tracking receives null if the extra is
        // missing.
        val cardEntity =
            intent.getSerializableExtraCompat(
                "bundle_key_card_details",
                CardEntity::class.java
            )
        blockViewModel.trackBlockSuccess(cardEntity)
        // Set before finish so the caller receives RESULT_CODE.
        setResult(RESULT_CODE)
        finish()
    }

    private fun initView() {
        val intentCardEntity =
            intent.getSerializableExtraCompat(
                "bundle_key_card_details",
                CardEntity::class.java
            )
        // Without a card extra nothing is built or loaded, and the screen stays empty.
        if (intentCardEntity != null) {
            val card = intentCardEntity
            // Runs in the view model's coroutine scope, so the load is tied to the view model's
            // lifetime.
            blockViewModel.viewModelScope.launch {
                val dataProvider = BlockCardDataProvider(
                    card, onOptionSelected = { option ->
                        (option as? BlockCardDataProvider.CardBlockReason)?.let {
                            selectedOption = it.code
                            optionsError.value = ""
                        }
                    }, errorObserver = optionsError, action = { action ->
                        (action as? String)?.let { handleAction(it, card) }
                    }
                )

                // Set before loading starts so onResume shows the spinner meanwhile. If loadScreen
                // returns null it is cleared after the load and an error is shown.
                loadingPending = true
                val factory = BankingViewModelFactory(this@BlockCardActivity, dataProvider)
                // A null result skips the whole rendering block and leaves loadingPending true for
                // the check below.
                BankingLowcodeHelper.loadScreen(R.raw.banking_cards_block, "cards_block", this@BlockCardActivity)
                    ?.let { screenDto ->
                        loadingPending = false
                        setLoadingVisible(false)
                        val contents = screenDto.contents
                        blurContainer?.removeAllViews()
                        blurContainer?.addView(this@BlockCardActivity.createDefaultSpace())
                        factory.createViews(contents).forEach {
                            addToContent(it)
                        }
                        // Bottom elements are optional; when they are absent, the existing bottom
                        // layout is left untouched.
                        screenDto.bottomElements?.let { bottom ->
                            bottomLayout?.removeAllViews()
                            factory.createViews(bottom).forEach {
                                addBottomView(it)
                            }
                        }
                        // The header is rendered only when the activity has a header view, and
                        // setupHeader runs after render.
                        header?.let { header ->
                            val headerModel =
                                HeaderModel(
                                    LowCodeController.PACKAGE.BANKING,
                                    header,
                                    this@BlockCardActivity,
                                    screenDto.header
                                )
                            headerModel.render()
                            setupHeader()
                        }
                    }
                // This can only still be true when loadScreen returned null, because the rendering
                // branch clears it.
                if (loadingPending) {
                    loadingPending = false
                    setLoadingVisible(false)
                    showError(SBSErrorActivity.SBSErrorModel())
                }
            }
        }
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        finishWithResult()
    }

    override fun onConfirmableException(exception: ConfirmableExeption?) {
        handleConfirmableError(exception)
    }

    private fun setupPush() {
        registerPushReceiver()
        // Push states are compared with lowercase enum names; for example, State.COMPLETED becomes
        // "completed". Any other value is only logged.
        confirmableViewModel.let { vm ->
            vm.getReasonData().observe(this) { state ->
                if (state == State.COMPLETED.name.lowercase(Locale.ROOT)) {
                    finishWithResult()
                } else if (state == State.FAILED.name.lowercase(Locale.ROOT)) {
                    showError(SBSErrorActivity.SBSErrorModel())
                } else {
                    SBSLogger.debug(
                        BlockCardActivity::class.java.simpleName,
                        "Confirmable state is: $state"
                    )
                }
            }
        }
    }

    private fun handleAction(action: String, cardEntity: CardEntity) {
        // Tracked before routing, so the start event is recorded both for routed actions and for
        // block attempts.
        blockViewModel.trackBlockStart(cardEntity)
        // A routable action opens its own screen and never starts a block; only unroutable actions
        // go on to reason selection.
        val intent: Intent? = RoutingActionIntent.getIntent(this, action)
        if (intent != null) {
            startActivity(intent)
        } else {

            // A null code means there is no usable reason, so the localized error appears under
            // the options instead of a block request.
            val (code, card) = blockViewModel.selectReason(selectedOption, cardEntity)
            if (code != null) {
                confirmBlock(code, card)
            } else {
                optionsError.value =
                    BankingLowcodeHelper.localizeText(DEFAULT_OPTIONS_ERROR_MESSAGE)
            }
        }
    }

    private fun confirmBlock(
        code: String,
        card: CardEntity
    ) {
        val success = successCallback()
        // Callbacks are passed in this order: success, show loading, hide loading, error, and a
        // handler that ignores values that are not Throwable. The confirmable manager is passed
        // along for the confirmation flow.
        blockViewModel.blockCard(
            card, this, BlockCardViewModel.Callbacks(
                success,
                loadingCallback(true),
                loadingCallback(false),
                errorCallback(),
                { (it as? Throwable)?.let(getErrorHandler(LowCodeController.PACKAGE.BANKING)) }
            ), code, manager = confirmableManager
        )
    }

    /**
     * Returns a lambda instead of toggling at once, so the caller decides when the spinner
     * changes.
     */
    private fun loadingCallback(loading: Boolean): () -> Unit = { this.setLoadingVisible(loading) }
    private fun successCallback(): (Any?) -> Unit = { finishWithResult() }
    /**
     * Only an SBSFoundationException reaches handleError; any other value is dropped without
     * feedback.
     */
    private fun errorCallback(): (Any?) -> Unit = {
        if (it is SBSFoundationException) {
            handleError(
                it, LowCodeController.PACKAGE.BANKING
            )
        }
    }
}
