package com.lornedor.banking.core.banking.cards.entities

import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardSecretsResponse

fun FlowsCardSecretsResponse.toSecrets(): Secrets {
    // When data or attributes is null, every field falls back to an empty string rather than
    // failing.
    val secrets = data?.attributes?.let {
        Secrets(
            expiration = it.validUntil,
            pan = it.pan,
            cvv = it.csc,
            holderName = it.holderName
        )

    } ?: run {
        Secrets(
            expiration = "",
            pan = "",
            cvv = "",
            holderName = ""
        )
    }

    return secrets
}
