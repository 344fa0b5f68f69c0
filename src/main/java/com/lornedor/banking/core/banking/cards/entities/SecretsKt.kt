package com.lornedor.banking.core.banking.cards.entities

import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardSecretsResponse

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
