package com.lornedor.banking.application.banking.payees.view.contacts

/**
 * A contact with its phone numbers and e-mail addresses.
 */
data class ContactListDataModel(
    val name: String,
    val phoneNumber: List<String>,
    val email: List<String>
)
