/*
 * Maps fixed dotted keys to display strings for one beneficiary, giving an empty string for an
 * unknown key, a null beneficiary or a missing attribute.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions.countryName
import com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions.typeLabel
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class PayeeDetailsDataProvider(private val beneficiary : Beneficiary?) : ObjectDataProvider {

    override fun getValue(key: String): String {
        return when (key) {
            "beneficiary.attributes.account_holder" -> {
                beneficiary?.attributes?.accountHolder ?: ""
            }

            "beneficiary.payment_type.bank_account_type" -> beneficiary?.typeLabel ?: ""
            "beneficiary.attributes.bic" -> beneficiary?.attributes?.bic ?: ""
            "beneficiary.attributes.mobile" -> beneficiary?.attributes?.mobilePhoneNumber ?: ""
            "beneficiary.attributes.payee_identifier" -> beneficiary?.attributes?.payeeIdentifier ?: ""
            "beneficiary.attributes.email" -> beneficiary?.attributes?.emailAddress ?: ""
            "beneficiary.attributes.country" -> beneficiary?.attributes?.countryName ?: ""
            else -> ""
        }
    }

}
