package com.lornedor.banking.core.banking.cards.entities

import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardSecretsResponse

/**
 * The Secrets class stores and formats the secret information of a debit card.
 *
 * @property validUntil The valid until date of the debit card.
 * @property pan The primary account number of the debit card.
 * @property csc The card security code of the debit card.
 * @property holderName The name of the debit card holder.
 * @property maskedPan The primary account number split in groups of four digits.
 */
class Secrets(validUntil: String?, pan: String, csc: String?, holderName: String?) {
     /**
      * Kept private, so only the grouped form is exposed.
      */
     private val pan = pan
     val csc = csc
     val holderName = holderName
     val validUntil: String = SBSFoundationDate().parseValidUntil(validUntil)
     /**
      * Groups of four from the left, e.g. 16 digits become "1234 5678 9012 3456". A shorter last
      * group is kept.
      */
     val maskedPan = pan.chunked(4).joinToString(" ")
}

fun FlowsCardSecretsResponse.toSecrets(): Secrets {
    // When data or attributes is null, every field falls back to an empty string rather than
    // failing.
    return data?.attributes?.let {
        Secrets(
            validUntil = it.validUntil,
            pan = it.pan,
            csc = it.csc,
            holderName = it.holderName
        )

    } ?: run {
        Secrets(
            validUntil = "",
            pan = "",
            csc = "",
            holderName = ""
        )
    }
}
