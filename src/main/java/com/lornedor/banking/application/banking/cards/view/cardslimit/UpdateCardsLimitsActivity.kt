/*
 * Lets the user change one card limit, passed in the intent extra "limit". On creation it loads a
 * low-code screen layout and builds header, content and bottom views from it through
 * BankingViewModelFactory, all sharing one CardLimitUpdateDataProvider. Any SBSTextField among the
 * content views becomes a decimal amount input. When a view reports an action id, performUpdate
 * either opens a routed activity or submits the entered amount through the view model. Completion
 * comes through the confirmable callbacks or the view model's response LiveData, and both end in
 * confirmAndFinish, which returns RESULT_OK.
 */
package com.lornedor.banking.application.banking.cards.view.cardslimit

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.text.method.DigitsKeyListener
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.cards.viewmodel.MainMenuCardViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormTextInput
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.cards.api.networkentities.CardBalance
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import com.lornedor.banking.core.banking.cards.controller.CardLimitUpdateDataProvider
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.ui.needsImeWorkaround
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class UpdateCardsLimitsActivity :
    ConfirmableActionActivity<MainMenuCardViewModel>() {

    override fun getViewModelClass(): Class<MainMenuCardViewModel> = MainMenuCardViewModel::class.java

    /**
     * Assigned only once the screen has been built. Until then performUpdate returns early,
     * because the entered amount cannot be read.
     */
    private var dataProvider: CardLimitUpdateDataProvider? = null
    /**
     * Makes sure the push receiver and the observers are registered only once, even if the user
     * submits several times.
     */
    private var isObserving = false
    private val viewModel: MainMenuCardViewModel by viewModel()

    override fun createConfirmableManager(): ConfirmableActionManager =
        ConfirmableActionManager(confirmableViewModel, this)

    /**
     * A null exception is ignored. Any other exception shows the generic error model without its
     * details.
     */
    override fun onConfirmableException(exception: ConfirmableExeption?) {
        if (exception != null)
            showError(SBSErrorActivity.SBSErrorModel())
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        confirmAndFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing or is not a Limit, onCreate stops here and no screen is loaded.
        val limit = intent.getParcelableExtra<Parcelable>("limit") as? Limit ?: return
        fetchScreen(limit)
    }

    override fun onResume() {
        super.onResume()
        trackEvent("cards_limits_update")
    }

    private fun fetchScreen(limit: Limit) {
        this.lifecycleScope.launch {
            setLoadingVisible(true)
            // A null result means the layout could not be loaded, which leads to the run branch
            // below that shows the error screen.
            BankingLowcodeHelper.loadScreen(R.raw.cards_limits_update, "cards_limits_update", this@UpdateCardsLimitsActivity)
                ?.let { screenDTO ->
                    setLoadingVisible(false)

                    // The callback receives the action id of the view that fired it. Ids that are
                    // not Strings are dropped.
                    val limitDataProvider = CardLimitUpdateDataProvider(limit) { id ->
                        (id as? String)?.let { performUpdate(it, limit) }
                    }
                    val vmFactory = BankingViewModelFactory(this@UpdateCardsLimitsActivity, limitDataProvider)
                    // The header is rendered only when the screen defines one and the activity has
                    // a header container.
                    screenDTO.header?.let { header?.let { headerContainer ->
                        HeaderModel(LowCodeController.PACKAGE.BANKING, headerContainer, this@UpdateCardsLimitsActivity, it).render()
                        setupHeader()
                    }
                    }
                    screenDTO.contents.let { contents ->
                        blurContainer?.removeAllViews()
                        // Only SBSTextField views get the amount setup; all others are added
                        // unchanged.
                        vmFactory.createViews(contents).forEach { view ->
                            if (view is SBSTextField) setupAmountField(view, limit)
                            addViewWithMargins(view)
                        }
                    }
                    screenDTO.bottomElements?.let { bottomContents ->
                        bottomLayout?.removeAllViews()
                        // The bottom elements use a second factory with the same data provider, so
                        // their actions also reach performUpdate.
                        BankingViewModelFactory(this@UpdateCardsLimitsActivity, limitDataProvider)
                            .createViews(bottomContents).forEach { view ->
                                addBottomView(view)
                            }
                    }
                    this@UpdateCardsLimitsActivity.dataProvider = limitDataProvider
                } ?: run {
                    setLoadingVisible(false)
                    showError(SBSErrorActivity.SBSErrorModel())
                }
        }
    }

    private fun setupAmountField(field: SBSTextField, limit: Limit) {
        field.setHeaderVisibility(View.GONE)
        // English locales and devices needing the IME workaround use a dot as decimal separator
        val isDotDecimal = Locale.getDefault().language == "en" || needsImeWorkaround(field.context)
        val separator: Char
        val allowedChars: String
        if (isDotDecimal) {
            separator = '.'
            allowedChars = "0123456789."
        } else {
            separator = ','
            allowedChars = "0123456789,"
        }
        // The listener accepts only the characters above, so minus signs and the other locale's
        // separator are rejected.
        field.textEditText.keyListener = DigitsKeyListener.getInstance(allowedChars)
        field.textEditText.addTextChangedListener(
            SBSBankingFormTextInput.DecimalDigitsTextWatcher(
                field.textEditText,
                Amount.getCurrencyFractionDigits(limit.personalizedAmount.currency),
                separator
            )
        )
        // The stored value is shown in the locale's form. For example, a value printed as 250.5
        // becomes 250,5 when the separator is a comma.
        var currentValue = limit.personalizedAmount.value.toString()
        if (separator == ',') currentValue = currentValue.replace('.', ',')
        field.setText(currentValue)
    }

    private fun performUpdate(id: String, limit: Limit) {
        // An id that maps to a routing intent only navigates. Any other id counts as a submit of
        // the entered amount.
        RoutingActionIntent.getIntent(this, id)?.let {
            startActivity(it)
        } ?: run {
            // Without an "id" extra or a readable amount, nothing is sent and no loading indicator
            // is shown.
            val cardId = intent.getStringExtra("id") ?: return
            val amount =
                dataProvider?.getEnteredAmount()
                    ?: return
            // The observers are attached before the request is made.
            observeViewModel()
            setLoadingVisible(true)
            viewModel.trackUpdateCardLimitStep01(dataProvider?.limit)
            // The amount is sent in the limit's own currency. The confirmable manager lets the
            // operation ask for confirmation, and its result arrives in onConfirmableSuccess or
            // onConfirmableException.
            viewModel.updateCardLimit(
                this,
                CardBalance(amount, limit.personalizedAmount.currency),
                cardId,
                limit.id,
                confirmableManager
            )
        }
    }

    private fun observeViewModel() {
        if (isObserving) return
        isObserving = true
        registerPushReceiver()
        viewModel.run {
            // The state is compared with lowercase enum names. "completed" finishes the screen and
            // "failed" shows the error screen. Any other state, including null, is only logged.
            responseLiveData.observe(this@UpdateCardsLimitsActivity) { response ->
                val state = response?.data?.attributes?.state
                if (state == State.COMPLETED.name.lowercase())
                    confirmAndFinish()
                else if (state == State.FAILED.name.lowercase())
                    showError(SBSErrorActivity.SBSErrorModel())
                else {
                    SBSLogger.debug(
                        this@UpdateCardsLimitsActivity::class.java.simpleName,
                        "Confirmable state is: $state"
                    )
                }
            }
            // Every error hides the loading indicator, but only an SBSFoundationException is
            // passed to handleError.
            errorObserver.observe(this@UpdateCardsLimitsActivity) { errorResource ->
                setLoadingVisible(false)
                with(errorResource.error) {
                    if (this is SBSFoundationException) {
                        handleError(this, LowCodeController.PACKAGE.BANKING, errorResource.status)
                    }
                }
            }
        }
    }

    /**
     * Both the confirmable callback and the response observer can reach this method. Each call
     * tracks success before it closes the screen with RESULT_OK.
     */
    private fun confirmAndFinish() {
        viewModel.trackUpdateCardLimitSuccess(dataProvider?.limit)
        setLoadingVisible(false)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
