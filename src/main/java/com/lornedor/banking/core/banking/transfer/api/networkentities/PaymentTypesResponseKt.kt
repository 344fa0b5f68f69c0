/*
 * Keeps payment types whose category is exactly Internal_transfer, matched case-sensitively, and
 * collects them into a Set.
 */
@file:JvmName("PaymentTypesResponseKt")

package com.lornedor.banking.core.banking.transfer.api.networkentities

fun List<PaymentTypesData>.filterInternalTransfers(): Set<PaymentTypesData> =
    filter {
        it.attributes?.category == "Internal_transfer"
    }.toSet()
