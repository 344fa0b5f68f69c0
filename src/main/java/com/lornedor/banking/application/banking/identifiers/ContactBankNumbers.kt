/*
 * Defines two contact bank-number constants, each carrying a fixed string key.
 */
package com.lornedor.banking.application.banking.identifiers

enum class ContactBankNumbers(val value: String) {
    CARDS_ACTIVATE_BANK_NUMBER("cards_activate_bank_number"),
    CARDS_UPDATE_PIN_BANK_NUMBER("cards_update_pin_bank_number"),
}
