/*
 * Three card mapping kinds, each paired with a lowercase string value.
 */
package com.lornedor.banking.core.banking.cards.entities.lowcode

enum class CardMapping(private val value: String) {
    DEFAULT("default"),
    MY_CARDS("mycards"),
    OTHER_CARDS("othercards");
}
