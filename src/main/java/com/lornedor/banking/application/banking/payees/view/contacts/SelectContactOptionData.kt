/*
 * Mutable selection state for the contact option screen; noOptionSelected starts true until
 * something is chosen.
 */
package com.lornedor.banking.application.banking.payees.view.contacts

data class SelectContactOptionData(
    var contactName: String? = null,
    var emailPhoneNumberList: List<*>? = null,
    var selectedContactInfoKey: String = "",
    var selectedContactInfoValue: String = "",
    var noOptionSelected: Boolean = true
)
