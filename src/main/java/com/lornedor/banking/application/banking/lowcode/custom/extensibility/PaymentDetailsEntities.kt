/*
 * Holds optional payment fields and turns the ones that are set into map entries with "payment."
 * keys.
 */
package com.lornedor.banking.application.banking.lowcode.custom.extensibility

data class PaymentDetailsEntities(
    val paymentId: String?,
    val paymentsReferenceID: String?,
    val frequency: String?,
    val paymentTypeID: String?,
    val executionDate: String?
) {
    /**
     * For example, paymentId "P1" with every other field null gives only "payment.id" to "P1", and
     * all fields null give an empty map.
     */
    fun toNonNullMap(): Map<String, String> {
        val data = mapOf(
            "payment.id" to paymentId,
            "payment.reference_id" to paymentsReferenceID,
            "payment.frequency" to frequency,
            "payment.payment_type_id" to paymentTypeID,
            "payment.execution_date" to executionDate
        )
        // Only entries with a value are kept, so the remaining values are non-null
        @Suppress("UNCHECKED_CAST")
        return data
            .filterValues { it != null } as Map<String, String>
    }
}
