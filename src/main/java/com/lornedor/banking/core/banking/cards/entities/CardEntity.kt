/*
 * Holds one card's data as a Serializable object and derives its category from the customer
 * relation text and the supplementary flag.
 */
package com.lornedor.banking.core.banking.cards.entities

import java.io.Serializable

/**
 * Data Class - represent the Card Data.
 */
class CardEntity(
		val cardType: CardType?,
		val cardState: CardState?,
		val accountID: String?,
		val name: String?,
		val maskedPan: String?,
		val holderName: String?,
		val id: String,
		val flows: List<CardFlow>?,
        val imageUrl: String?,
		val limitSyncError: Boolean?,
		val customerRelationType: String?,
		val isSupplementary: Boolean?,
		val billingPeriods : List<com.lornedor.banking.core.banking.cards.api.networkentities.BillingPeriods>?
) : Serializable {
	/** The card's id under the name the card requests use. */
	val cardId: String get() = id

	val cardCategory: CardCategory
		get() {
			val customerRelationTypeVal = CustomerRelationType.parse(customerRelationType)
			// A holder needs isSupplementary exactly false (null or true gives OtherCards), any
			// co-holder is MyCards, and relation text that parses to UNKNOWN gives OtherCards; for
			// example "holder" with false gives MyCards.
			return if (
				(customerRelationTypeVal == CustomerRelationType.HOLDER && isSupplementary == false)
				|| ( customerRelationTypeVal == CustomerRelationType.CO_HOLDER )
			) {
				CardCategory.MyCards
			} else {
				CardCategory.OtherCards
			}
		}
}
