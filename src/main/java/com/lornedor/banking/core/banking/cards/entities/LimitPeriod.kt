package com.lornedor.banking.core.banking.cards.entities

/**
 *  Enum data class representing the period of time for a card limit
 */
enum class LimitPeriod(val identifier: String, val outstandingIdentifier: String){
	DAILY("cards_limits_frequency_daily", "cards_limits_spent_daily"),
	WEEKLY("cards_limits_frequency_weekly", "cards_limits_spent_weekly"),
	MONTHLY("cards_limits_frequency_monthly", "cards_limits_spent_monthly");

	companion object {
		/**
		 * The input is uppercased before comparing with the enum name, so "daily" gives DAILY.
		 * Unmatched input gives null.
		 */
		fun fromValue(value: String): LimitPeriod? {
			for (type in LimitPeriod.values()) {
				if (type.name == value.uppercase()) {
					return type
				}
			}
			return null
		}
	}

}
