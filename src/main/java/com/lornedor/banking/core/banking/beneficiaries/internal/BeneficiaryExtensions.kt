/*
 * Derives display strings and payment data from beneficiary entities. contactValue and contactType
 * use the same precedence, email first, then mobile phone, then payee identifier, so the value and
 * its type always describe the same field. Each property returns an empty string instead of null
 * when data is missing.
 */
package com.lornedor.banking.core.banking.beneficiaries.internal

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.BeneficiaryAttributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentAttributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentData
import com.lornedor.foundation.common.entity.CountriesFactory
import java.util.Locale

object BeneficiaryExtensions {

    internal inline val Beneficiary.typeLabel: String
        get() {
            // With no bank account type the label is empty.
            var type = paymentTypeAttributes.bankAccountType ?: return ""
            if (type.contains("OTHER", ignoreCase = true)) {
                type = "payee_identifier"
            }
            // A type such as "IBAN" becomes the key "global_iban", and any type containing "OTHER"
            // becomes "global_payee_identifier".
            type = type.lowercase(Locale.ROOT)
            return BankingLowcodeHelper.localizeText("global_" + type)
        }

    internal inline val BeneficiaryAttributes.countryName: String
        get() = country?.let {
            // The code is looked up in CountriesFactory and then shown through a country-only
            // Locale in the default display language. An unknown or null code gives "".
            CountriesFactory.getCountryByCode(it)?.let { it1 -> Locale("", it1.code).displayName }
                ?: ""
        }
            ?: ""

    internal inline val Beneficiary.contactValue: String
        get() =
            when {
                !attributes.emailAddress.isNullOrEmpty() -> attributes.emailAddress ?: ""
                !attributes.mobilePhoneNumber.isNullOrEmpty() -> attributes.mobilePhoneNumber ?: ""
                else -> attributes.payeeIdentifier ?: ""
            }

    internal inline val Beneficiary.contactType: String
        get() =
            when {
                !attributes.emailAddress.isNullOrEmpty() -> "email"
                !attributes.mobilePhoneNumber.isNullOrEmpty() -> "phone"
                else -> "payee_identifier"
            }

    /**
     * Only the account holder comes from the beneficiary, and a null receiver gives an empty
     * holder. Every other field gets a fixed value.
     */
    internal inline fun Beneficiary?.toPaymentData(): PaymentData {
        return PaymentData(
            null,
            "",
            PaymentAttributes(
                "",
                this?.attributes?.accountHolder.orEmpty(),
                "",
                "",
                "0",
                "EUR",
                false,
                false,
                null,
                null,
                null,
                "1",
                null
            )
        )
    }
}
