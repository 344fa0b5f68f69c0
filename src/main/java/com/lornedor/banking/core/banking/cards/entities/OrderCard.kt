package com.lornedor.banking.core.banking.cards.entities

/**
 * data class to hold the field that are required for order card
 */
data class OrderCard (var accountNo : String? = null, var cardEntity: CardEntity? = null, var terms: Boolean? = null,
                      var address: Boolean? = null, var pin : String? = null
                       )
