package com.lornedor.banking.core.banking.cards.entities

/**
 *  Enum data class representing the different flow actions available for a card
 */
enum class Flow (val identifier: String? = null) {
	CANCEL("cards_cancel_menu"),
	/**
	 * ORDER and ACTIVATE_CARDS have no menu identifier; it stays null.
	 */
	ORDER,
	LOCK("cards_lock_menu"),
	UNLOCK("cards_unlock_menu"),
	SECRETS("cards_secrets_menu"),
	UPDATE_PIN("cards_update_pin_menu"),
	BLOCK("cards_lost_menu"),
	LIMITS("cards_limits_menu"),
	ACTIVATE_CARDS
}
