/*
 * Owns the one SelectContactOptionData for the screen, preselects a lone contact entry, builds the
 * info panel list and merges partial updates.
 */
package com.lornedor.banking.application.banking.payees.view.contacts

import androidx.lifecycle.ViewModel

class SelectContactOptionViewModel : ViewModel() {
    val contactData = SelectContactOptionData()

    /**
     * Example: [{email=a}] returns "email" and clears noOptionSelected; an empty list, two entries
     * or one empty map return "" and leave the flag unchanged.
     */
    fun resolveSingleContactKey(list: List<*>): String {
        return if (list.size == 1 && (list[0] as Map<*, *>).isNotEmpty()) {
            contactData.noOptionSelected = false
            (list[0] as HashMap<*, *>).keys.first() as String
        } else ""
    }

    /**
     * Returns one panel key when isVisible is false, otherwise an empty list.
     */
    fun buildInfoPanelErrors(isVisible: Boolean): MutableList<String> {
        return mutableListOf<String>().also { panelList ->
            if (!isVisible) panelList.add("payments_select_contact_info_panel_error")
        }
    }

    /**
     * Null arguments leave fields unchanged, while an empty string still overwrites.
     */
    fun updateData(
        emailPhoneNumberList: List<*>? = null,
        contactName: String? = null,
        selectedContactInfoKey: String? = null,
        selectedContactInfoValue: String? = null,
        noOptionSelected: Boolean? = null
    ) {
        contactData.apply {
            emailPhoneNumberList?.let { this.emailPhoneNumberList = it }
            contactName?.let { this.contactName = it }
            selectedContactInfoKey?.let { this.selectedContactInfoKey = it }
            selectedContactInfoValue?.let { this.selectedContactInfoValue = it }
            noOptionSelected?.let { this.noOptionSelected = it }
        }
    }

    companion object {}
}
