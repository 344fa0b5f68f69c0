/*
 * Validates bill-form inputs by biller type and submits them to fetch invoices. validate sends
 * School and TopUp billers to their own checks and returns a map from input key to error message
 * key. The map is empty when nothing failed, and other biller types are never checked. submitBill
 * then stamps biller and request fields onto the same JSONObject and passes it to
 * BillPaymentController.getInvoices.
 */
package com.lornedor.dbs.app.custom.billpayment.viewmodel

import androidx.lifecycle.ViewModel
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.foundation.common.data.Result
import java.time.Instant
import java.time.format.DateTimeFormatter
import org.json.JSONObject

class PayBillViewModel : ViewModel() {
    private fun validateSchoolValues(inputs: JSONObject): HashMap<String, String> {
        return HashMap<String, String>()
            .apply {
                val hasUniqueCode = inputs.hasNonBlankString("uniqueCode")
                val phoneNumberPresent = inputs.hasNonBlankString("phoneNumber")

                // A present phone number wins, and the unique code is then not checked at all. The
                // unique-code error appears only when both values are missing or blank.
                when {
                    phoneNumberPresent -> {
                        val phoneNumber = inputs.optString("phoneNumber")
                        // Accepts +251, 251, 0 or 00251, then 7 or 9, then eight digits; e.g.
                        // "0912345678" passes and "0812345678" fails.
                        Regex("^(\\+251|251|0|00251)[79]\\d{8}$").matches(phoneNumber)
                            .takeIf { !it }?.let {
                                this["phoneNumber"] =
                                    "bill_payment_error_school_phone_number_invalid"
                            }
                    }

                    hasUniqueCode -> {
                        if (!inputs.hasNonBlankString("uniqueCode")) {
                            this["uniqueCode"] =
                                "bill_payment_error_school_unique_code_invalid"
                        }
                    }

                    else -> {
                        this["uniqueCode"] = "bill_payment_error_school_unique_code_invalid"
                    }
                }
            }
    }

    private fun validateTopUpValues(
        biller: Biller,
        inputs: JSONObject
    ): HashMap<String, String> {
        return HashMap<String, String>().apply {
            // optString yields an empty string for a missing key, which never matches, so a
            // missing number is reported as invalid.
            val phoneNumber = inputs.optString("phoneNumber")

            // The biller name narrows the digit after the prefix: 9 for the ethio_telecom biller,
            // 7 for safaricom, and either for other billers.
            val regex = when (biller.name) {
                "bill_payment_airtime_ethio_telecom" -> "^(\\+251|251|0|00251)9\\d{8}$"
                "bill_payment_airtime_safaricom" -> "^(\\+251|251|0|00251)7\\d{8}$"
                else -> "^(\\+251|251|0|00251)[79]\\d{8}$"
            }.let { Regex(it) }


            regex.matches(phoneNumber).takeIf { !it }?.let {
                this["phoneNumber"] =
                    when (biller.name) {
                        "bill_payment_airtime_ethio_telecom" -> "bill_payment_error_topup_ethio_telecom_phone_number_invalid"
                        "bill_payment_airtime_safaricom" -> "bill_payment_error_topup_safaricom_phone_number_invalid"
                        else -> "bill_payment_error_topup_phone_number_invalid"
                    }
            }

        }
    }

    suspend fun submitBill(
        referenceNo: String,
        biller: Biller,
        inputs: JSONObject
    ): Result<ArrayList<InvoiceDetails>>? {
        // Mutates the caller's JSONObject in place, overwriting any existing values for these
        // keys; providerId is added only when the biller has one.
        inputs.apply {
            put("billerType", biller.billerType)
            put("referenceNo", referenceNo)
            put(
                "transactionDate",
                DateTimeFormatter.ISO_INSTANT.format(Instant.now())
            )
            put("accountNo", " ")
            biller.providerId?.let { put("providerId", it) }
        }

        return BillPaymentController.getInvoices(inputs)
    }

    fun validate(biller: Biller, inputs: JSONObject): HashMap<String, String> {
        return when {
            biller.billerType == "School" -> validateSchoolValues(inputs)
            biller.billerType == "TopUp" -> validateTopUpValues(biller, inputs)
            else -> hashMapOf()
        }
    }
}

/**
 * False for an absent key, an explicit JSON null, or whitespace-only text such as "  ".
 */
fun JSONObject.hasNonBlankString(key: String): Boolean =
    has(key) && !isNull(key) && optString(key).isNotBlank()
