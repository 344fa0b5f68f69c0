package com.lornedor.dbs.app.custom.qrcode.payment

import com.google.gson.annotations.SerializedName

/**
 * One entry of the remote config list "bic_to_payee_bank_id_mapping": the payee bank id the
 * payment uses for a merchant's BIC.
 */
data class BICAndPayeeBankId(
    @SerializedName("bic") val bic: String,
    @SerializedName("payeeBankId") val payeeBankId: String
)
