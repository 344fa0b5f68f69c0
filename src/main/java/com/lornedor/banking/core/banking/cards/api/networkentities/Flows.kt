/*
 * Gson fills these nullable fields from the backend's description of which actions a card
 * supports, and toCardFlows turns them into a list of CardFlow entries. Only whether a field is
 * present matters: the string lists are never read, so an action is offered whenever its key is
 * non-null. Block adds its reason and ActivateCard adds its actionRequired value. The limits
 * payload, of generic type T, is passed on unchanged as data.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

/**
 * T is whatever type the limits key is parsed into, and it reaches CardFlow unchanged.
 */
data class Flows<T>(
    @SerializedName("order")
    private var order: List<String>?,
    @SerializedName("cancel")
    private var cancel: List<String>?,
    @SerializedName("lock")
    private var lock: List<String>?,
    @SerializedName("unlock")
    private var unlock: List<String>?,
    @SerializedName("secrets")
    private var secrets: List<String>?,
    @SerializedName("updateCardPin")
    private var updatePin: List<String>?,
    @SerializedName("limits")
    private var limits: T?,
    @SerializedName("block")
    private var block: com.lornedor.banking.core.banking.cards.api.networkentities.Block?,
    @SerializedName("activateCard")
    private var activateCard: ActivateCard?
) {


    /**
     * Adds one CardFlow for each non-null field, in a fixed order that differs from the
     * constructor's: cancel, order, lock, unlock, updatePin, block, limits, secrets, activateCard.
     * An empty list still counts, so {"lock": [], "limits": {...}} yields [LOCK, LIMITS], and with
     * every field null the result is empty.
     */
    fun toCardFlows(): List<com.lornedor.banking.core.banking.cards.entities.CardFlow> {
        val flows = ArrayList<com.lornedor.banking.core.banking.cards.entities.CardFlow>()
        if (cancel != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.CANCEL
                )
            )
        }
        if (order != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.ORDER
                )
            )
        }
        if (lock != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.LOCK
                )
            )
        }

        if (unlock != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.UNLOCK
                )
            )
        }

        if (updatePin != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.UPDATE_PIN
                )
            )
        }

        // block is a mutable var, so Kotlin cannot smart-cast it after this check, which is why
        // the safe call below is required.
        if (block != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.BLOCK,
                    reason = block?.reason
                )
            )
        }

        if (limits != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.LIMITS,
                    data = limits
                )
            )
        }

        if (secrets != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.SECRETS
                )
            )
        }

        if (activateCard != null) {
            flows.add(
                com.lornedor.banking.core.banking.cards.entities.CardFlow(
                    com.lornedor.banking.core.banking.cards.entities.Flow.ACTIVATE_CARDS,
                    actionRequired = activateCard?.actionRequired
                )
            )
        }
        return flows
    }
}
