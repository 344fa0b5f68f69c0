/*
 * Holds the contact name and one chosen key/value pair for a contact being confirmed as a payee.
 * It checks that pair against a list of attribute rules, chooses which validation error panel ids
 * apply, and turns the pair into request parameters. The same `contactInfo` instance is read by
 * all three methods, so its fields must be filled in before any of them is called.
 */
package com.lornedor.banking.application.banking.payees.view.contacts

import androidx.lifecycle.ViewModel
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import java.util.regex.Pattern

class ConfirmContactOptionViewModel : ViewModel() {
    var contactInfo = ConfirmContactInfoData()
        private set

    var visible: Boolean = false

    data class ConfirmContactInfoData(
        var contactName: String? = null,
        var selectedContactInfoKey: String = "",
        var selectedContactInfoValue: String = "",
    )

    /**
     * Stops at the first attribute whose `apiKey` equals `selectedContactInfoValue` and whose
     * `formatterRegex` fully matches `selectedContactInfoKey`. A null list, a null `attributes`
     * entry or a null regex never counts as a match, so the result is then false.
     */
    fun hasMatchingAttribute(attributesList: List<AttributesData>?): Boolean {
        var matchingAttributeFound = false

        attributesList?.let {
            for (itemList in it) {
                val keyList = itemList.attributes

                if (keyList?.apiKey.equals(contactInfo.selectedContactInfoValue)) {
                    val pattern = keyList?.formatterRegex?.let { formatterRegex ->
                        Pattern.compile(formatterRegex)
                    }
                    val matcher = pattern?.matcher(contactInfo.selectedContactInfoKey)

                    if (matcher?.matches() == true) {
                        matchingAttributeFound = true
                        break
                    }
                }
            }
        }

        return matchingAttributeFound
    }

    /**
     * When not visible, both panel ids come back. When visible, "email_address" returns only the
     * mobile panel and "mobile_phone_number" returns only the email panel; any other value returns
     * an empty list.
     */
    fun getValidationErrorPanels(isVisible: Boolean, mobileOrEmail: String): List<String> {
        return if (!isVisible) {
            listOf(
                "p2p-mobile-validation-error-panel",
                "p2p-email-validation-error-panel"
            )
        } else {
            when (mobileOrEmail) {
                "email_address" -> listOf("p2p-mobile-validation-error-panel")
                "mobile_phone_number" -> listOf("p2p-email-validation-error-panel")
                else -> emptyList()
            }
        }
    }

    fun buildRequestParams(paymentTypeId: String): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            // A null `contactName` passes through the string template and is stored as the text
            // "null".
            put("account_holder", "${contactInfo.contactName}")
            put("payment_type_id", paymentTypeId)
            // `selectedContactInfoValue` becomes the map key and `selectedContactInfoKey` becomes
            // its value, which is the same pairing `hasMatchingAttribute` uses.
            put(contactInfo.selectedContactInfoValue, contactInfo.selectedContactInfoKey)
        }
    }
}
