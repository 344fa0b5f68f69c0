package com.lornedor.banking.core.banking.cards.controller

import com.lornedor.banking.application.utils.withLtrMark
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.Secrets
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

/**
 * The CardSecretsProvider is a class that implements the [ObjectDataProvider] interface and provides
 * access to the secrets of a CardEntity.
 *
 * @property cardEntity The card whose secrets are provided.
 * @property cardSecrets The secrets of the card.
 */

class CardSecretsProvider( private val cardEntity: CardEntity,private val cardSecrets: Secrets) : ObjectDataProvider {
	/**
	 * Unknown keys, and a missing holder name or CSC, give an empty string rather than null. The
	 * PAN shown is the space-grouped maskedPan, passed through withLtrMark.
	 */
	override fun getValue(key: String): String {
		return when(key){
			"card_secrets.products.pan" -> withLtrMark(cardSecrets.maskedPan)
			"card_secrets.products.holder_name" -> cardSecrets.holderName ?: ""
			"card_secrets.products.valid_until" -> cardSecrets.validUntil
			"card_secrets.products.csc" -> cardSecrets.csc?: ""
			else -> {
				""
			}
		}
	}
}
