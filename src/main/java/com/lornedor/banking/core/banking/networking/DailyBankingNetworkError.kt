/*
 * Lists backend error cases, each paired with the code string that identifies it.
 */
package com.lornedor.banking.core.banking.networking

enum class DailyBankingNetworkError(private val errorCode: String) {
    EMOJIS_CANNOT_BE_ACCEPTED("api/emojis_cannot_be_accepted"),
    ACCOUNT_NOT_DELETABLE("api/account_not_deletable"),
    UNKNOWN_ERROR("unknown_error");

    companion object {}

}
