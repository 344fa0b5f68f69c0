/*
 * Drives blocking a card. It resolves which block reason to send, hands the request to
 * CardController together with a ConfirmableActionManager, and passes loading, success and error
 * states to caller callbacks through a LiveData. The confirmable-flow completion and failure hooks
 * both publish the response's state string through getReasonData. The other two hooks only write a
 * debug log. Analytics events for the block start and success are sent through an
 * AnalyticsController resolved lazily from Koin.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.analytics.CardsAnalyticsCategory
import com.lornedor.banking.application.analytics.CardsAnalyticsEvent
import com.lornedor.banking.application.analytics.CardsAnalyticsEventAction
import com.lornedor.banking.core.banking.cards.controller.CardController
import com.lornedor.banking.core.banking.cards.entities.BlockReason
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.CardType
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

class BlockCardViewModel(private val cardController: CardController) : ConfirmableActionViewModel() {

    /**
     * Written by flowCompleted and flowFailed alike, so observers see the state value but not
     * which of the two hooks produced it.
     */
    private val reasonData = MutableLiveData<String?>()
    /**
     * Resolved on the first getAnalyticsController call, not when the view model is built.
     */
    private val analyticsLazy = KoinJavaComponent.inject<AnalyticsController>(
        AnalyticsController::class.java
    )

    /**
     * Every callback is optional. A null entry is passed through as null, and the error entries
     * are invoked only through a safe call.
     */
    data class Callbacks(
        val onLoaded: ((Any?) -> Unit)?,
        val onLoading: (() -> Unit)?,
        val onFinishLoading: (() -> Unit)?,
        val onGenericError: ((Any?) -> Unit)?,
        val onOfflineError:((Any?) -> Unit)?
    )

    /**
     * No code is requested here. The override only writes a debug log.
     */
    override fun requestCode(parameters: ConfirmableCodeParameters) {
        SBSLogger.debug(
            BlockCardViewModel::class.simpleName ?: "",
            "flowConfirmed"
        )
    }

    override fun flowConfirmed(
        actionID: String,
        authCode: String,
        response: ConfirmableResponse?
    ) {
        SBSLogger.debug(
            BlockCardViewModel::class.simpleName ?: "",
            "flowConfirmed"
        )
    }

    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        reasonData.value = confirmableResponse?.data?.attributes?.state
    }

    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        reasonData.value = confirmableResponse?.data?.attributes?.state
    }

    fun getReasonData(): LiveData<String?> = reasonData

    /**
     * The observer is attached before the controller call so that states the controller posts into
     * blockCard are delivered to the callbacks. The default is a fresh LiveData for each call.
     */
    fun blockCard(
        cardEntity: CardEntity,
        owner: LifecycleOwner,
        callbacks : Callbacks,
        reason: String,
        blockCard: MutableLiveData<Resource<Any>> = MutableLiveData(),
        manager: ConfirmableActionManager,
    ) {

        blockCard.observeWithCallbacks(
            owner = owner,
            onLoaded = callbacks.onLoaded,
            onLoading = callbacks.onLoading,
            onFinishLoading = callbacks.onFinishLoading,
            onGenericError = { callbacks.onGenericError?.invoke(blockCard.value?.error) },
            onOfflineError = { callbacks.onOfflineError?.invoke(blockCard.value?.error) })

        cardController.blockCard(owner, cardEntity, reason, blockCard, manager)
    }

    private fun getAnalyticsController(): AnalyticsController {
        return analyticsLazy.value
    }

    /**
     * A null card, name or type is sent as an empty string in the event attributes.
     */
    fun trackBlockStart(cardEntity: CardEntity?) {

        getAnalyticsController().trackEvent(ClickActionEvent(CardsAnalyticsEvent.BlockCardStep01, CardsAnalyticsCategory(CardsAnalyticsCategory.CardsAnalyticsSubCategory.BlockCard), ClickType.SELECT, CardsAnalyticsEventAction.BlockCard, mapOf<String, Any>("card_name" to cardEntity?.name.orEmpty(), "card_type" to cardEntity?.cardType?.name.orEmpty())))
    }

    fun trackBlockSuccess(cardEntity: CardEntity?) {

        getAnalyticsController().trackEvent(ScreenTypeEvent(CardsAnalyticsEvent.BlockCardSuccess, CardsAnalyticsCategory(CardsAnalyticsCategory.CardsAnalyticsSubCategory.BlockCard), ScreenType.CONTENT, CardsAnalyticsEventAction.CardBlocked, mapOf<String, Any>("card_name" to cardEntity?.name.orEmpty(), "card_type" to cardEntity?.cardType?.name.orEmpty())))
    }

    private fun pairReasonWithCard(reason: String?, cardEntity: CardEntity): Pair<String?, CardEntity> {
        return Pair(reason, cardEntity)
    }

    // Takes the reason of the card's single BLOCK flow when exactly one reason is offered
    private fun resolveBlockReason(cardEntity: CardEntity): Pair<String?, CardEntity> {

        // Null flows fall through to a null reason.
        cardEntity.flows?.let { flows ->

            val flow = flows.singleOrNull { it.flow == Flow.BLOCK }
            val reasons = flow?.reason

            if (reasons != null) {

                // A single entry maps through BlockReason.fromValue on its string form, for
                // example one listed reason giving that enum's reason text. An unknown value gives
                // null. Two or more offered reasons give null, so the choice is left to the
                // caller.
                return if (reasons.size == 1) {

                    val reason = BlockReason.fromValue(reasons.get(0).toString())

                    pairReasonWithCard(reason?.reason, cardEntity)

                } else pairReasonWithCard(null, cardEntity)

            }
        }

        return pairReasonWithCard(null, cardEntity)
    }

    /**
     * Precedence runs as follows: a non-empty selectedReason wins; otherwise virtual cards always
     * get COMPROMISIED; otherwise the reason comes from the card's BLOCK flow. An empty string
     * counts as no selection.
     */
    fun selectReason(selectedReason: String?, cardEntity: CardEntity): Pair<String?, CardEntity> {

        if (selectedReason.isNullOrEmpty().not()){

            return pairReasonWithCard(selectedReason, cardEntity)
        }

        else {

            if (cardEntity.cardType == CardType.VIRTUAL) return pairReasonWithCard(BlockReason.COMPROMISIED.reason, cardEntity)
            else return resolveBlockReason(cardEntity)
        }
    }
}
