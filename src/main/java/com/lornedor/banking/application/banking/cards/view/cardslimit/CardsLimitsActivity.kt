/*
 * Shows a card's limits screen. It reads the card passed in the launching intent, asks
 * MainMenuCardViewModel for fresh details, and then either closes with an error when the card
 * reports a limit sync error or loads a low-code layout and builds its views. Tapping a limit
 * opens UpdateCardsLimitsActivity through an activity-result launcher, and a RESULT_OK return
 * reruns the whole load so the screen shows the new values. A boolean passed through the load
 * decides whether an offline failure also navigates back, which happens only on the first load
 * from onCreate.
 */
package com.lornedor.banking.application.banking.cards.view.cardslimit

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.cards.viewmodel.MainMenuCardViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import com.lornedor.banking.core.banking.cards.controller.CardLimitDataProvider
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardsLimitsActivity : MainActivity() {

    /**
     * This is a field initializer, so the launcher is registered before the activity starts, as
     * the Activity Result API requires.
     */
    private val updateLimitsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Passing false keeps the screen open if the refresh after editing a limit hits an
                // offline error.
                loadCardFromIntent(false)
            }
        }

    private val mainMenuCardViewModel by viewModel<MainMenuCardViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadCardFromIntent(true)
    }

    override fun onResume() {
        super.onResume()
        trackEvent("cards_limits")
    }

    /**
     * If the intent has no "bundle_key_card_details" extra, nothing is requested and the screen
     * stays empty.
     */
    private fun loadCardFromIntent(shouldInvokeBackPressOnNoInternet: Boolean) {
        intent.getSerializableExtraCompat(
            "bundle_key_card_details",
            CardEntity::class.java
        )?.let { card ->
            callRetrieveCardService(card, shouldInvokeBackPressOnNoInternet)
        }
    }

    private fun callRetrieveCardService(cardDetails: CardEntity, shouldInvokeBackPressOnNoInternet: Boolean) {
        // onFinishLoading is empty, so the loader shown by onLoading is hidden only by the offline
        // handler, checkCardStatus or fetchScreen. A null generic error becomes a bare Throwable,
        // for which createErrorHandler just finishes the activity.
        mainMenuCardViewModel.getCardDetails(
            this,
            onCardDetailsSuccessful = ::checkCardStatus,
            onLoading = createLoadingCallback(true),
            onFinishLoading = {},
            onGenericError = { error -> createErrorHandler().invoke(error ?: Throwable()) },
            onOfflineError = {
                getErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(Throwable())
                setLoadingVisible(false)
                if (shouldInvokeBackPressOnNoInternet) {
                    onBackPressedDispatcher.onBackPressed()
                }
            },
            cardEntity = cardDetails
        )
    }

    private fun checkCardStatus(cardEntity: CardEntity) {
        // The comparison with true treats a null flag the same as false, so such cards go on to
        // fetchScreen.
        if (cardEntity.limitSyncError == true) {
            setLoadingVisible(false)
            showError(SBSErrorActivity.SBSErrorModel())
            finish()
        } else {
            fetchScreen(cardEntity)
        }
    }

    private fun fetchScreen(cardEntity: CardEntity?) {
        if (cardEntity == null) return
        lifecycleScope.launch {
            // The loader is hidden and views are built only when loadScreen returns a screen.
            BankingLowcodeHelper.loadScreen(R.raw.banking_cards_limits, "cards_limits", this@CardsLimitsActivity)?.let {
                setLoadingVisible(false)
                with(this@CardsLimitsActivity) {
                    // The callback receives an untyped value. Only a Limit opens the update
                    // screen, and any other value is ignored.
                    val cardLimitDataProvider = CardLimitDataProvider(cardEntity, { limit ->
                        (limit as? Limit)?.let { openUpdateLimits(cardEntity.id, it) }
                    })
                    val bankingViewModelFactory = BankingViewModelFactory(this, cardLimitDataProvider)
                    val headerDto = it.header
                    headerDto?.run {
                        if (header != null) {
                            // Create a new HeaderModel and configure the header view with it
                            HeaderModel(LowCodeController.PACKAGE.BANKING, header!!, this@with, headerDto).applyToHeader()
                            setupHeader()
                        }
                    }
                    val contentsData = it.contents
                    // Clearing the container first means a reload after returning from the update
                    // screen replaces the old views instead of adding a second set.
                    blurContainer?.removeAllViews()
                    bankingViewModelFactory.createViews(contentsData).forEach {
                        addViewToContainer(it)
                    }
                }
            }
        }
    }

    /**
     * The activity finishes first, and then only an SBSFoundationException is passed to
     * handleError. Any other throwable simply closes the screen.
     */
    private fun createErrorHandler(): (Throwable) -> Unit = {
        finish()
        (it as? SBSFoundationException)?.run {
            handleError(
                this,
                LowCodeController.PACKAGE.BANKING
            )
        }
    }

    private fun openUpdateLimits(cardId: String, limit: Limit) {
        val intent = Intent(this, UpdateCardsLimitsActivity::class.java)
        intent.putExtra("id", cardId)
        intent.putExtra("limit", limit)
        updateLimitsLauncher.launch(intent)
    }

    /**
     * The value of isLoading is captured when the lambda is created, so every later call sets the
     * same visibility.
     */
    private fun createLoadingCallback(isLoading: Boolean): () -> Unit = {
        setLoadingVisible(isLoading)
    }

    companion object
}
