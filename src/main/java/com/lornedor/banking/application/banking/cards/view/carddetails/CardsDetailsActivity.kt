package com.lornedor.banking.application.banking.cards.view.carddetails

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.cards.view.cardblock.BlockCardActivity
import com.lornedor.banking.application.banking.cards.view.cardslimit.CardsLimitsActivity
import com.lornedor.banking.application.banking.cards.view.deferreddetail.CardsDeferredDetailActivity
import com.lornedor.banking.application.banking.cards.view.linkaccount.CardLinkAccountActivity
import com.lornedor.banking.application.banking.cards.view.lockcard.CardFlyoutContentView
import com.lornedor.banking.application.banking.cards.viewmodel.MainMenuCardViewModel
import com.lornedor.banking.application.banking.cards.viewmodel.model.SecretsAction
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.cards.controller.CardDetailsDataProvider
import com.lornedor.banking.core.banking.cards.controller.CardSecretsDataProvider
import com.lornedor.banking.core.banking.cards.controller.CardSecretsProvider
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.Flow
import com.lornedor.banking.core.banking.cards.entities.Secrets
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch

/**
 * Details of one card (extra "bundle_key_card_details" holds the CardEntity): the card image, its
 * billing period and the menu of the card's flows. Lock, unlock, cancel and the card secrets are
 * confirmable operations run from here; block, limits, linked account and deferred details open
 * their own screens. After any of them succeeds the card is fetched again and the screen rebuilt.
 */
class CardsDetailsActivity : ConfirmableActionActivity<MainMenuCardViewModel>() {

    /**
     * The operation a confirmable request was started for.
     */
    enum class CardRequestType {
        REQ_CANCEL_CARD,
        REQ_LOCK_CARD,
        REQ_UNLOCK_CARD,
        REQ_CARD_SECRETS,
        REQ_UPDATE_CARD_LIMIT
    }

    private var cardEntity: CardEntity? = null

    /** Screens opened from the menu report RESULT_OK (the block screen its own code) when they changed the card. */
    private val cardChangedLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK || result.resultCode == BlockCardActivity.getResultCode()) {
                reloadCard()
            }
        }

    override fun getViewModelClass(): Class<MainMenuCardViewModel> = MainMenuCardViewModel::class.java

    override fun createConfirmableManager(): ConfirmableActionManager =
        ConfirmableActionManager(confirmableViewModel, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerPushReceiver()
        cardEntity = intent.getSerializableExtraCompat(BUNDLE_KEY_CARD_DETAILS, CardEntity::class.java)
        confirmableViewModel.errorObserver.observe(this) { resource ->
            setLoadingVisible(false)
            (resource?.error as? SBSFoundationException)?.let {
                handleError(it, LowCodeController.PACKAGE.BANKING)
            }
        }
        // The view model posts the confirmed action's outcome (flowCompleted / flowFailed) here.
        confirmableViewModel.responseLiveData.observe(this) { response ->
            when (response?.data?.attributes?.state) {
                "completed", "exempted" -> onConfirmableSuccess(response)
                "failed" -> { setLoadingVisible(false); showConfirmationError(response) }
            }
        }
        cardEntity?.let { buildScreen(it) } ?: finish()
    }

    override fun onResume() {
        super.onResume()
        trackEvent(SCREEN_NAME)
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        setLoadingVisible(false)
        // Confirmed secrets are fetched with the action's id; the card itself is unchanged.
        if (confirmableViewModel.requestType == CardRequestType.REQ_CARD_SECRETS) {
            cardEntity?.let { showSecrets(it, confirmableResponse?.data?.id) }
            return
        }
        cardEntity?.let { card ->
            when (confirmableViewModel.requestType) {
                CardRequestType.REQ_LOCK_CARD -> confirmableViewModel.trackLockCardSuccess(card)
                CardRequestType.REQ_UNLOCK_CARD -> confirmableViewModel.trackUnlockCardSuccess(card)
                CardRequestType.REQ_CANCEL_CARD -> confirmableViewModel.trackCancelCardSuccess(card)
                else -> Unit
            }
        }
        setResult(RESULT_OK)
        reloadCard()
    }

    override fun onConfirmableException(exception: ConfirmableExeption?) {
        setLoadingVisible(false)
        handleConfirmableError(exception)
    }

    private fun reloadCard() {
        val card = cardEntity ?: return
        confirmableViewModel.getCardDetails(
            this,
            { updated ->
                cardEntity = updated
                buildScreen(updated)
            },
            { setLoadingVisible(true) },
            { setLoadingVisible(false) },
            { error -> (error as? SBSFoundationException)?.let { handleError(it, LowCodeController.PACKAGE.BANKING) } },
            { getErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(Throwable()) },
            card
        )
    }

    private fun buildScreen(card: CardEntity) {
        lifecycleScope.launch {
            val screen = BankingLowcodeHelper.loadScreen(R.raw.banking_card_details, SCREEN_NAME, this@CardsDetailsActivity)
                ?: return@launch
            val dataProvider = CardDetailsDataProvider(
                card,
                itemClick = { onMenuAction(card, it) },
                // The deferred details read the card's billing periods (extra "card_details").
                deferredRowClick = { _, _ -> startActivity(Intent(this@CardsDetailsActivity, CardsDeferredDetailActivity::class.java)
                    .putExtra("card_details", ArrayList(card.billingPeriods.orEmpty()))) },
                onChipsClicked = { },
                action = { onMenuAction(card, it) }
            )
            screen.header?.let { headerDto ->
                header?.let { sbsHeader ->
                    HeaderModel(LowCodeController.PACKAGE.BANKING, sbsHeader, this@CardsDetailsActivity, headerDto).applyToHeader()
                    setupHeader()
                }
            }
            blurContainer?.removeAllViews()
            // A card without a billing period due (a debit card) has no billing row: its panel is left out.
            val contents = screen.contents.filter { it.type != "row-detail-list" || dataProvider.createRowDetails(it.mappings.orEmpty()) != null }
            BankingViewModelFactory(this@CardsDetailsActivity, dataProvider).createViews(contents).forEach {
                addViewToContainer(it)
            }
            setLoadingVisible(false)
        }
    }

    /**
     * Menu entries arrive as navigation elements or as their identifiers.
     */
    private fun onMenuAction(card: CardEntity, item: Any?) {
        val identifier = when (item) {
            is SBSNavigationElementDTO -> item.identifier
            is String -> item
            else -> null
        } ?: return
        when (identifier) {
            Flow.LOCK.identifier -> {
                confirmableViewModel.trackLockCardStep01(card)
                setLoadingVisible(true)
                confirmableViewModel.lockCard(this, card, confirmableManager, MutableLiveData())
            }
            Flow.UNLOCK.identifier -> {
                confirmableViewModel.trackUnlockCardStep01(card)
                setLoadingVisible(true)
                confirmableViewModel.unlockCard(this, card, confirmableManager, MutableLiveData())
            }
            Flow.CANCEL.identifier -> {
                confirmableViewModel.trackCancelCardStep01(card)
                setLoadingVisible(true)
                confirmableViewModel.cancelCard(this, card, confirmableManager, MutableLiveData())
            }
            Flow.SECRETS.identifier -> showSecrets(card)
            Flow.BLOCK.identifier, COMPROMISED_MENU -> openCardScreen(BlockCardActivity::class.java, card)
            Flow.LIMITS.identifier -> openCardScreen(CardsLimitsActivity::class.java, card)
            LINKED_ACCOUNT_MENU -> openCardScreen(CardLinkAccountActivity::class.java, card)
            else -> RoutingActionIntent.getIntent(this, identifier)?.let { intent ->
                intent.putExtra(BUNDLE_KEY_CARD_DETAILS, card)
                startActivity(intent)
            }
        }
    }

    private fun openCardScreen(target: Class<*>, card: CardEntity) {
        val intent = Intent(this, target)
            .putExtra(BUNDLE_KEY_CARD_DETAILS, card)
            .putExtra(EXTRA_ACCOUNT_ID, card.accountID)
        cardChangedLauncher.launch(intent)
    }

    private fun showSecrets(card: CardEntity, actionId: String? = null) {
        confirmableViewModel.showCardSecrets(
            this,
            SecretsAction(
                this,
                onSecretsLoaded = { secrets -> showSecretsFlyout(card, secrets) },
                onGenericError = { error ->
                    (error as? SBSFoundationException)?.let { handleError(it, LowCodeController.PACKAGE.BANKING) }
                },
                onOfflineError = { getErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(Throwable()) },
                onLoading = { setLoadingVisible(true) },
                onFinishLoading = { setLoadingVisible(false) }
            ),
            confirmableManager.takeIf { actionId == null },
            card,
            actionId
        )
    }

    private fun showSecretsFlyout(card: CardEntity, secrets: Secrets) {
        lifecycleScope.launch {
            val screen = BankingLowcodeHelper.loadScreen(R.raw.banking_card_secrets, SECRETS_SCREEN_NAME, this@CardsDetailsActivity)
            val provider = CardSecretsDataProvider(CardSecretsProvider(card, secrets), null, null)
            CardFlyoutContentView(
                card,
                this@CardsDetailsActivity,
                supportFragmentManager,
                screen,
                BankingViewModelFactory(this@CardsDetailsActivity, provider)
            ).createFragment()
        }
    }

    companion object {
        const val BUNDLE_KEY_CARD_DETAILS = "bundle_key_card_details"
        private const val EXTRA_ACCOUNT_ID = "accountId"
        private const val SCREEN_NAME = "card_details"
        private const val SECRETS_SCREEN_NAME = "card_secrets"
        private const val COMPROMISED_MENU = "cards_compromised_menu"
        private const val LINKED_ACCOUNT_MENU = "cards_linked_account_menu"
    }
}
