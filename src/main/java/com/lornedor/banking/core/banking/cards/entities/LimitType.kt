/*
 * Lists card limit types, each pairing a display label with a text key, and looks a type up by its
 * exact label.
 */
package com.lornedor.banking.core.banking.cards.entities

/**
 *  Enum data class representing the limit type for a card
 */
enum class LimitType(val label: String, val key: String){
	GLOBAL("Global", "cards_limits_type_global"),
	PAYMENT("Payment", "cards_limits_type_payment"),
	WITHDRAWL("Withdrawal", "cards_limits_type_withdrawal"),
	DOMESTIC_PAYMENT("Domestic payment", "cards_limits_type_domestic"),
	INTERNATIONAL_PAYMENT("International payment", "cards_limits_type_international");

	companion object {
		fun fromValue(value: String): LimitType? {
			for (type in LimitType.values()) {
				// The label match is case-sensitive, so "Domestic payment" gives DOMESTIC_PAYMENT,
				// but "domestic payment" gives null.
				if (type.label == value) {
					return type
				}
			}
			return null
		}
	}

}
