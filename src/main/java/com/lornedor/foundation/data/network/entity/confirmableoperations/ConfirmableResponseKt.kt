/*
 * Extension lookups returning data from the first ConfirmableResponse.included entry whose type is
 * one of five transfer-like kinds.
 */
@file:JvmName("ConfirmableResponseKt")

package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.GenericConfirmable

/**
 * Null when included is null, nothing matches, or the matched entry's genericConfirmable is null.
 */
internal fun ConfirmableResponse.findTransferAttributes(): GenericConfirmable.Included.Attributes? {
    return included?.firstOrNull (fun(included): Boolean {
        return included.type == "generic-transfer" ||
                included.type == "generic-scheduled-transfer" ||
                included.type == "generic-standing-order" ||
                included.type == "debit-return" ||
                included.type == "beneficiary"
    })?.genericConfirmable
}

/**
 * Uses the same five types, so it names the same entry findTransferAttributes reads; change both
 * lists together.
 */
internal fun ConfirmableResponse.findTransferType(): String? {
    return included?.firstOrNull { it.type == "generic-transfer" ||
            it.type == "generic-scheduled-transfer" ||
            it.type == "generic-standing-order" ||
            it.type == "debit-return" ||
            it.type == "beneficiary"}?.type
}
