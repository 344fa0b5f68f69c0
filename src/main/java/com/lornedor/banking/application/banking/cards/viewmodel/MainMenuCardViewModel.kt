/*
 * Runs the card actions of a card menu screen: cancel, lock, unlock, reveal secrets, change a
 * limit and reload one card. It also decides whether an activation info panel is shown and sends
 * analytics events for each step. Each state-changing action registers an observer on the caller's
 * LiveData, records its kind in requestType, and then hands the request to CardController together
 * with the ConfirmableActionManager. Failed results from those LiveData objects go to the shared
 * errorObserver. Confirmation outcomes come back through the ConfirmableActionViewModel overrides
 * and are posted to responseLiveData.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.analytics.CardsAnalyticsCategory
import com.lornedor.banking.application.analytics.CardsAnalyticsEvent
import com.lornedor.banking.application.analytics.CardsAnalyticsEventAction
import com.lornedor.banking.application.banking.cards.view.carddetails.CardsDetailsActivity
import com.lornedor.banking.application.banking.cards.viewmodel.model.SecretsAction
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.core.banking.cards.api.networkentities.CardBalance
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import com.lornedor.banking.core.banking.cards.controller.CardController
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.Flow
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.observeWithCallbacks
import org.koin.java.KoinJavaComponent

/**
 * The class is open, and lockCard, showCardSecrets and unlockCard are open, so they can be
 * overridden. cardController defaults to a new CardController, and a different one can be passed
 * in through the constructor.
 */
open class MainMenuCardViewModel(
    private val cardController: CardController = CardController()
): ConfirmableActionViewModel() {

    /**
     * Only the action methods set this, each just before its request starts, so it holds the kind
     * of the most recently started action. Because it is lateinit, reading it before any action
     * method has run throws UninitializedPropertyAccessException.
     */
    lateinit var requestType: CardsDetailsActivity.CardRequestType
        private set

    /**
     * Created on first access and shared by cancel, lock, unlock and limit updates. A single
     * observer here sees failures from all of those actions.
     */
    val errorObserver by lazy { MutableLiveData<Resource<Any>>() }
    /**
     * Both flowCompleted and flowFailed post to this, so an observer must inspect the
     * ConfirmableResponse itself to tell success from failure.
     */
    val responseLiveData = MutableLiveData<ConfirmableResponse>()

    /**
     * KoinJavaComponent.inject returns a Lazy, so the controller is only resolved from Koin the
     * first time a track method runs.
     */
    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)

    // Forwards only failed results to the shared error observer
    private fun postIfNeeded(resource: Resource<Any>) {
        // LOADING and SUCCESS states are ignored here. postValue delivers on the main thread, and
        // if two posts arrive before it runs, only the last one is delivered.
        if (resource.status == Resource.STATUS.ERROR || resource.status == Resource.STATUS.OFFLINE_ERROR) {
            errorObserver.postValue(resource)
        }
    }

    fun cancelCard(
        owner: LifecycleOwner,
        cardEntity: CardEntity,
        confirmableManager: ConfirmableActionManager,
        cancelCardMutableLiveData: MutableLiveData<Resource<Any>>) {
        // The observer is bound to the owner's lifecycle. It only receives values while the owner
        // is at least STARTED, and it is removed when the owner is destroyed.
        cancelCardMutableLiveData.observe(owner) { postIfNeeded(it) }
        // Set before the controller call, so requestType already names this action by the time any
        // confirmation callback arrives.
        requestType = CardsDetailsActivity.CardRequestType.REQ_CANCEL_CARD
        cardController.cancelCard(owner, cardEntity, cancelCardMutableLiveData, confirmableManager)
    }

    fun getCardDetails(
        owner: LifecycleOwner,
        onCardDetailsSuccessful: (CardEntity) -> Unit,
        onLoading: () -> Unit,
        onFinishLoading: (() -> Unit)?,
        onGenericError: ((Throwable?) -> Unit)?,
        onOfflineError: ((Throwable?) -> Unit)?,
        cardEntity: CardEntity
    ){
        // A fresh LiveData is created on each call, so overlapping detail requests never share a
        // result holder.
        val cardsByIdMutableLiveData = MutableLiveData<Resource<Any>>()
        // A loaded value that is not a CardEntity is dropped without calling any callback. The
        // error handlers read the error from the LiveData's current value rather than from a
        // callback argument, and they do nothing when the matching handler is null.
        cardsByIdMutableLiveData.observeWithCallbacks(owner,
            onLoaded = { card -> (card as? CardEntity)?.let(onCardDetailsSuccessful) },
            onLoading = onLoading,
            onFinishLoading = onFinishLoading,
            onGenericError = { onGenericError?.invoke(cardsByIdMutableLiveData.value?.error) },
            onOfflineError = { onOfflineError?.invoke(cardsByIdMutableLiveData.value?.error) }
        )
        // Only cardEntity.cardId is sent. The rest of the entity is not used for the request.
        cardController.fetchCardById(owner, cardsByIdMutableLiveData, cardEntity.cardId)
    }

    /**
     * Returns an empty list when flows is null. It also returns an empty list when any
     * ACTIVATE_CARDS flow has an actionRequired item whose toString contains the call action's
     * name, ignoring case. Otherwise it returns the single key "cards_activate_info_panel". For
     * example, flows = [] gives one key, and flows = [ACTIVATE_CARDS with an item containing that
     * name in upper case] gives [].
     */
    fun buildActivateInfoPanels(cardEntity: CardEntity): MutableList<String> {
        val cards = mutableListOf<String>()
        cardEntity.flows?.let { flows ->
            for (flow in flows) {
                if (flow.flow == Flow.ACTIVATE_CARDS) {
                    flow.actionRequired?.let { actionRequired ->
                        for (item in actionRequired) {
                            if (item.toString().contains(RoutingActionIntent.ACTION.CARDS_ACTION_CALL.actionName, true)) {
                                // This return leaves the whole function, not just the loop, so the
                                // panel key is never added in this case.
                                return cards
                            }
                        }
                    }
                }
            }
            // Reached only after every flow has been checked, so the key is added at most once.
            cards.add("cards_activate_info_panel")
        }
        return cards
    }

    /**
     * Follows the same pattern as cancelCard: it registers the error observer on lockData, sets
     * REQ_LOCK_CARD, then delegates to the controller.
     */
    open fun lockCard(
        owner: LifecycleOwner,
        cardEntity: CardEntity,
        confirmableManager: ConfirmableActionManager,
        lockData: MutableLiveData<Resource<Any>>
    ) {
        lockData.observe(owner) { postIfNeeded(it) }
        requestType = CardsDetailsActivity.CardRequestType.REQ_LOCK_CARD
        cardController.lockCard(owner, cardEntity, lockData, confirmableManager)
    }

    /**
     * No LiveData is observed here, so failures of this request never reach errorObserver through
     * this class. confirmableManager and actionID may be null and are passed through unchanged.
     */
    open fun showCardSecrets(
        owner: LifecycleOwner,
        actions: SecretsAction,
        confirmableManager: ConfirmableActionManager?,
        cardEntity: CardEntity,
        actionID: String?
    ) {
        requestType = CardsDetailsActivity.CardRequestType.REQ_CARD_SECRETS
        cardController.getCardSecrets(owner, cardEntity, actions, confirmableManager, actionID)
    }

    /**
     * Each card track method sends card_name and card_type, and a null name or type is sent as an
     * empty string. Step 01 and validation use a SELECT click event, while success uses a CONTENT
     * screen event.
     */
    fun trackCancelCardStep01(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = CardsAnalyticsEvent.CancelCardStep01,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.CancelCard
                ),
                clickType = ClickType.SELECT,
                eventAction = CardsAnalyticsEventAction.CancelCard,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * This is the second step of the cancel flow and is sent under the CancelCardStep02 event
     * name.
     */
    fun trackCancelCardValidation(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = CardsAnalyticsEvent.CancelCardStep02,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.CancelCard
                ),
                clickType = ClickType.SELECT,
                eventAction = CardsAnalyticsEventAction.CancelCardValidation,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * This is sent as a screen event, not a click, with the same card properties as the earlier
     * cancel steps.
     */
    fun trackCancelCardSuccess(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = CardsAnalyticsEvent.CancelCardSuccess,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.CancelCard
                ),
                screenType = ScreenType.CONTENT,
                eventAction = CardsAnalyticsEventAction.CardCancelled,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * The lock events use the LockCard subcategory.
     */
    fun trackLockCardStep01(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = CardsAnalyticsEvent.LockCardStep01,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.LockCard
                ),
                clickType = ClickType.SELECT,
                eventAction = CardsAnalyticsEventAction.LockCard,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * This is the second step of the lock flow and is sent under LockCardStep02.
     */
    fun trackLockCardValidation(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = CardsAnalyticsEvent.LockCardStep02,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.LockCard
                ),
                clickType = ClickType.SELECT,
                eventAction = CardsAnalyticsEventAction.LockCardValidation,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * This is the screen event for a completed lock.
     */
    fun trackLockCardSuccess(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = CardsAnalyticsEvent.LockCardSuccess,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.LockCard
                ),
                screenType = ScreenType.CONTENT,
                eventAction = CardsAnalyticsEventAction.CardLocked,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * The unlock events also use the LockCard subcategory, so lock and unlock share one category.
     */
    fun trackUnlockCardStep01(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = CardsAnalyticsEvent.UnlockCardStep01,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.LockCard
                ),
                clickType = ClickType.SELECT,
                eventAction = CardsAnalyticsEventAction.UnlockCard,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * This is the second step of the unlock flow and is sent under UnlockCardStep02.
     */
    fun trackUnlockCardValidation(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = CardsAnalyticsEvent.UnlockCardStep02,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.LockCard
                ),
                clickType = ClickType.SELECT,
                eventAction = CardsAnalyticsEventAction.UnlockCardValidation,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * This is the screen event for a completed unlock.
     */
    fun trackUnlockCardSuccess(cardEntity: CardEntity) {
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = CardsAnalyticsEvent.UnlockCardSuccess,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.LockCard
                ),
                screenType = ScreenType.CONTENT,
                eventAction = CardsAnalyticsEventAction.CardUnlocked,
                additionalProperties = mapOf(
                    Pair("card_name", cardEntity.name.orEmpty()),
                    Pair("card_type", cardEntity.cardType?.name.orEmpty())
                )
            )
        )
    }

    /**
     * A null limit, or a null type or period, sends an empty string for that property.
     */
    fun trackUpdateCardLimitStep01(limit: Limit?) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = CardsAnalyticsEvent.UpdateCardLimitsStep01,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.CardLimits
                ),
                clickType = ClickType.SELECT,
                eventAction = CardsAnalyticsEventAction.UpdateLimit,
                additionalProperties = mapOf(
                    Pair("type", limit?.type ?: ""),
                    Pair("frequency_type", limit?.period ?: "")
                )
            )
        )
    }

    /**
     * This uses the same limit properties as step 01, sent as a CONTENT screen event.
     */
    fun trackUpdateCardLimitSuccess(limit: Limit?) {
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = CardsAnalyticsEvent.UpdateCardLimitsSuccess,
                category = CardsAnalyticsCategory(
                    CardsAnalyticsCategory.CardsAnalyticsSubCategory.CardLimits
                ),
                screenType = ScreenType.CONTENT,
                eventAction = CardsAnalyticsEventAction.CardLimitsUpdate,
                additionalProperties = mapOf(
                    Pair("type", limit?.type ?: ""),
                    Pair("frequency_type", limit?.period ?: "")
                )
            )
        )
    }

    /**
     * Same pattern as lockCard, but with REQ_UNLOCK_CARD.
     */
    open fun unlockCard(
        owner: LifecycleOwner,
        cardEntity: CardEntity,
        confirmableManager: ConfirmableActionManager,
        unlockCardMutableLiveData: MutableLiveData<Resource<Any>>) {
        // The observer is scoped to the owner's lifecycle, as in the other action methods.
        unlockCardMutableLiveData.observe(owner) { postIfNeeded(it) }
        requestType = CardsDetailsActivity.CardRequestType.REQ_UNLOCK_CARD
        cardController.unlockCard(owner, cardEntity, unlockCardMutableLiveData, confirmableManager)
    }

    /**
     * If updateLimit is left at its default, the caller holds no reference to it. In that case
     * only errorObserver can see the result, and only when it fails.
     */
    fun updateCardLimit(
        owner: LifecycleOwner,
        personalizedAmount: CardBalance,
        id: String,
        limitId: String,
        confirmableManager: ConfirmableActionManager,
        updateLimit: MutableLiveData<Resource<Any>> = MutableLiveData()
    ) {
        // Registered before the request, like the other actions, and only failures are forwarded.
        updateLimit.observe(owner) { postIfNeeded(it) }
        requestType = CardsDetailsActivity.CardRequestType.REQ_UPDATE_CARD_LIMIT
        // The controller takes the LiveData as its first argument here, unlike the cancel, lock
        // and unlock calls.
        cardController.updateCardLimit(updateLimit, owner, id, limitId, personalizedAmount, confirmableManager)
    }

    //<editor-fold desc="ConfirmableActionViewModel">
    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        // The confirmable flow finished; the response, which may be null, is passed on unchanged.
        responseLiveData.postValue(confirmableResponse)
    }

    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        // Posted to the same LiveData as a completed flow, so observers handle both outcomes in
        // one place.
        responseLiveData.postValue(confirmableResponse)
    }

    override fun requestCode(parameters: ConfirmableCodeParameters) {
        // Only logs. If simpleName is null, an empty tag is used.
        SBSLogger.debug(MainMenuCardViewModel::class.simpleName ?: "", "requestCode")
    }

    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {
        // Only logs, so responseLiveData is not updated at this stage.
        SBSLogger.debug(MainMenuCardViewModel::class.simpleName ?: "", "flowConfirmed")
    }
    //</editor-fold>
}
