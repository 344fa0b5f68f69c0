package com.lornedor.banking.core.banking.cards.entities

/**
 *  Enum data class representing the relation between a customer and a card
 */
enum class CustomerRelationType(val value: String) {
	HOLDER("HOLDER"),
	CO_HOLDER("CO_HOLDER"),
	UNKNOWN("UNKNOWN");

	companion object {
		/**
		 * Case-insensitive match on value. Null or unrecognised input falls back to UNKNOWN, never
		 * null.
		 */
		fun parse(inputType: String?): CustomerRelationType {
			return CustomerRelationType.entries.firstOrNull { it.value.equals(inputType, ignoreCase = true) } ?: UNKNOWN
		}
	}

}
