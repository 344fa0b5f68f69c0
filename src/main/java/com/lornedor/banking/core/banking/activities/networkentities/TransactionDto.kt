/*
 * Holds one transaction as Gson reads it from JSON and keeps its date-times as raw strings. The
 * bookingDate, creationDate and reservationDate getters call parseDate on every access, so no
 * parsed Date is cached. Each getter returns null when its string is null or matches neither
 * format.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.foundation.common.entity.SBSFoundationDate
import java.io.Serializable
import java.util.Date

data class TransactionDto(
    @SerializedName("id") val id: String?,
    @SerializedName("transactionType") val transactionType: String?,
    @SerializedName("subject") val subject: String?,
    @SerializedName("accountId") val accountId: String?,
    @SerializedName("creationDateTime") val creationDateTime: String?,
    @SerializedName("bookingDateTime") val bookingDateTime: String?,
    @SerializedName("reservationDateTime") val reservationDateTime: String?,
    @SerializedName("valueDate") val valueDate: String?,
    @SerializedName("amount") val amount: AmountEntity,
    @SerializedName("creditDebit") val creditDebit: String?,
    @SerializedName("counterParty") val counterParty: CounterParty?,
    @SerializedName("transactionDetails") val transactionDetails: TransactionDetails?,
    @SerializedName("cancellable") val cancellable: Boolean
) : Serializable {

    val bookingDate: Date?
        get() = parseDate(bookingDateTime)
    val creationDate: Date?
        get() = parseDate(creationDateTime)
    val reservationDate: Date?
        get() = parseDate(reservationDateTime)

    // Parses with milliseconds first, then falls back to the format without milliseconds.
    private fun parseDate(dateTime: String?): Date? {
        // A null string gives null before any parser is built.
        return dateTime?.let {
            // A value without fractional seconds fails this first parse and gives null, so it is
            // then read with the pattern passed to parseWithFormat. If that also fails, the getter
            // returns null.
            SBSFoundationDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(dateTime)
                ?: SBSFoundationDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parseWithFormat(
                    dateTime,
                    "yyyy-MM-dd'T'HH:mm:ss'Z'"
                )
        }
    }

}
