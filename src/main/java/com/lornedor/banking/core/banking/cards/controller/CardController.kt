/*
 * Sends card requests through a NetworkRepository, which by default uses the cards API client, and
 * always skips the cache. Results are posted into LiveData supplied by the caller as Resource
 * values. Block, lock, unlock and cancel all go through cardFlow, which posts LOADING before
 * sending a confirmable flow request. Card fetches first land in an intermediate LiveData observed
 * with the given owner, where raw CardResponse data is mapped to CardEntity before reaching the
 * caller. Secrets requests create their own LiveData, which reports to a SecretsAction.
 */
package com.lornedor.banking.core.banking.cards.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.cards.viewmodel.model.SecretsAction
import com.lornedor.banking.core.banking.cards.api.ConfirmableFlowsCardEndpoint
import com.lornedor.banking.core.banking.cards.api.ConfirmableGetCardSecretsEndpoint
import com.lornedor.banking.core.banking.cards.api.FlowAPI
import com.lornedor.banking.core.banking.cards.api.GetAllCardsEndpoint
import com.lornedor.banking.core.banking.cards.api.GetCardEndpoint
import com.lornedor.banking.core.banking.cards.api.GetCardSecretsEndpoint
import com.lornedor.banking.core.banking.cards.api.PersonalisedAmount
import com.lornedor.banking.core.banking.cards.api.UpdateCardLimitEndpoint
import com.lornedor.banking.core.banking.cards.api.networkentities.CardBalance
import com.lornedor.banking.core.banking.cards.api.networkentities.CardResponse
import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardRequest
import com.lornedor.banking.core.banking.cards.api.networkentities.toCardEntity
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardSecretsResponse
import com.lornedor.foundation.data.network.client.NetworkClientManager
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.observeAndForward
import com.lornedor.foundation.data.observeResource

open class CardController(private val cardRepository: NetworkRepository = NetworkRepository(NetworkClientManager.getRetrofit(NetworkClientManager.CLIENT.API_CARDS))) {
    /**
     * LOADING is posted before the request so observers can show progress at once. The request
     * arguments are the card id and a FlowsCardRequest holding the flow's status and the optional
     * reason.
     */
    private fun cardFlow(liveData: MutableLiveData<Resource<Any>>, owner: LifecycleOwner, card: CardEntity, flow: FlowAPI, reason: String? = null, manager: ConfirmableActionManager) {
        liveData.postValue(Resource<Any>().also {
            it.status = Resource.STATUS.LOADING
        })

        cardRepository.fetchWithoutEvent(owner,
                ConfirmableFlowsCardEndpoint(listOf(card.cardId, FlowsCardRequest(flow.status,
                        reason)), manager),
                liveData,
                NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun blockCard(
        owner: LifecycleOwner,
        cardEntity: CardEntity,
        reason: String,
        liveData: MutableLiveData<Resource<Any>>,
        manager: ConfirmableActionManager,
    ) {
        // The reason is uppercased before it is sent, so "lost" is sent as "LOST".
        cardFlow(liveData, owner, cardEntity, FlowAPI.BLOCK, reason.uppercase(), manager)
    }

    fun lockCard(owner: LifecycleOwner, cardEntity: CardEntity, liveData: MutableLiveData<Resource<Any>>, confirmableManager: ConfirmableActionManager) {
        cardFlow(liveData, owner, cardEntity, FlowAPI.LOCK, manager = confirmableManager)
    }

    fun unlockCard(owner: LifecycleOwner, cardEntity: CardEntity, liveData: MutableLiveData<Resource<Any>>, confirmableManager: ConfirmableActionManager) {
        cardFlow(liveData, owner, cardEntity, FlowAPI.UNLOCK, manager = confirmableManager)
    }

    fun cancelCard(owner: LifecycleOwner, cardEntity: CardEntity, liveData: MutableLiveData<Resource<Any>>, confirmableManager: ConfirmableActionManager) {
        cardFlow(liveData, owner, cardEntity, FlowAPI.CANCEL, manager = confirmableManager)
    }

    fun fetchCardById(owner: LifecycleOwner, liveData: MutableLiveData<Resource<Any>>, cardID: String) {
        // The caller's LiveData first gets an empty Resource, whose status is the Resource
        // default. The mapped result arrives later through postCardResponse.
        liveData.postValue(Resource<Any>())

        // The repository writes the raw response here. Because the observer is bound to owner,
        // postCardResponse only runs while owner is active.
        val internalLiveData = MutableLiveData<Resource<Any>>()
        internalLiveData.observe(owner) { response ->
            postCardResponse(liveData, response)
        }

        cardRepository.fetchWithoutEvent(owner,
                GetCardEndpoint(listOf(cardID)),
                internalLiveData,
                NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun filterValidCards(cardsList: List<CardEntity>): List<CardEntity> {
        // Only cards with a non-null customerRelationType are kept.
        return cardsList.filter { it.customerRelationType != null }
    }

    fun fetchCardsForAccount(owner: LifecycleOwner, liveData: MutableLiveData<Resource<Any>>, accountId: String?) {
        // A null accountId gives a null argument list, not a list that contains null.
        val request = accountId?.let { listOf(accountId) }
        cardRepository.fetchWithoutEvent(owner,
                GetAllCardsEndpoint(request),
                liveData.mapCards(owner),
                NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun mapResponses(response: List<CardResponse<Any>?>): List<CardEntity> {
        // Null responses are skipped, and the rest are converted with toCardEntity into a new
        // list.
        return response.mapNotNullTo(ArrayList()) {
            it?.toCardEntity()
        }
    }

    private fun MutableLiveData<Resource<Any>>.mapCards(owner: LifecycleOwner): MutableLiveData<Resource<List<CardResponse<Any>?>>> {
        val secondLiveData = MutableLiveData<Resource<List<CardResponse<Any>?>>>()
        // The repository fills secondLiveData. Each list it receives goes through mapResponses and
        // then filterValidCards before it is handed to the receiver LiveData.
        secondLiveData.observeAndForward<List<CardResponse<Any>?>, Any>(owner, this) {
            filterValidCards(mapResponses(it))
        }
        return secondLiveData
    }

    fun getCardSecrets(owner: LifecycleOwner,
                       cardEntity: CardEntity,
                       actions: SecretsAction,
                       confirmableManager: ConfirmableActionManager?,
                       actionId: String? = null) {
        MutableLiveData<Resource<FlowsCardSecretsResponse>>().also {
            // The observer is registered before LOADING is posted and before the fetch starts, so
            // actions also sees the LOADING state.
            it.observeResource(owner, actions)
            it.postValue(Resource<FlowsCardSecretsResponse>().apply {
                status = Resource.STATUS.LOADING
            })
            cardRepository.fetchWithoutEvent(owner,
                    if (confirmableManager != null) {
                        ConfirmableGetCardSecretsEndpoint(listOf(cardEntity.cardId, actionId), confirmableManager)
                    } else {
                        GetCardSecretsEndpoint(listOf(cardEntity.cardId, actionId))
                    },
                    it,
                    NetworkRepository.CACHE_POLICY.NO_CACHE)
        }
    }

    fun updateCardLimit(liveData: MutableLiveData<Resource<Any>>,
                        owner: LifecycleOwner,
                        cardId: String,
                        limitId: String,
                        personalisedAmount: CardBalance,
                        manager: ConfirmableActionManager) {
        liveData.postValue(Resource<Any>().also {
            it.status = Resource.STATUS.LOADING
        })

        cardRepository.fetchWithoutEvent(owner,
                UpdateCardLimitEndpoint(listOf(FlowAPI.LIMITS.status, PersonalisedAmount(personalisedAmount), cardId, limitId), manager),
                liveData,
                NetworkRepository.CACHE_POLICY.NO_CACHE)

    }

    private fun postCardResponse(liveData: MutableLiveData<Resource<Any>>, cardResponse: Resource<Any>) {
        // The incoming status is copied. Data or error is copied only for the statuses handled
        // below; any other status, such as LOADING, is not forwarded at all.
        val resource = Resource<Any>().also {
            it.status = cardResponse.status
        }

        if (cardResponse.status == Resource.STATUS.LOADED_FROM_NETWORK ||
                cardResponse.status == Resource.STATUS.LOADED_FROM_CACHE
        ) {
            // On a loaded status the data must be a CardResponse. The cast fails with
            // ClassCastException if it is anything else.
            @Suppress("UNCHECKED_CAST")
            resource.data = (cardResponse.data as CardResponse<Any>).toCardEntity()
            liveData.postValue(resource)
        } else if (cardResponse.status == Resource.STATUS.OFFLINE_ERROR ||
                cardResponse.status == Resource.STATUS.ERROR) {
            resource.error = cardResponse.error
            liveData.postValue(resource)
        }
    }
}
