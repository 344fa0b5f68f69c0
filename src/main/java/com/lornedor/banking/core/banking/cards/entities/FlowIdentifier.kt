/*
 * Declares a class whose body and companion object are both empty.
 */
package com.lornedor.banking.core.banking.cards.entities

class FlowIdentifier (){
	companion object {
	}
}
