/*
 * Holds a card's masked PAN and image; either may be null.
 */
package com.lornedor.banking.core.banking.cards.controller

data class CardImageData(val maskedPan: String?, val image: String?)
