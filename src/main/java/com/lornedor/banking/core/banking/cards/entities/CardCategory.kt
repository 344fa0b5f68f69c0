package com.lornedor.banking.core.banking.cards.entities

/**
 *  Enum data class representing the category of a card
 */
enum class CardCategory(val labelKey: String? = null, val mapping: String){
	MyCards(labelKey = "cards_my_cards", mapping = "mycards"),
	OtherCards(labelKey = "cards_others", mapping = "othercards"),
	/**
	 * Default has no label key, so labelKey stays null.
	 */
	Default(mapping = "default"),

}
