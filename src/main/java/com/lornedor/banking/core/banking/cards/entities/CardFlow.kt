package com.lornedor.banking.core.banking.cards.entities

import java.io.Serializable

/**
 * represents the flow of a card
 * @property flow the flow of action that the Card will undergo
 * @property reason a list representing the reasons for change in flow state
 * @property data an optional generic field to hold any additional data associated with the flow
 * @property actionRequired a list representing the actions required for the flow
 */
data class CardFlow(
    val flow: Flow,
    val reason: List<String>? = null,
    val data: Any? = null,
    val actionRequired: List<String>? = null,
): Serializable
