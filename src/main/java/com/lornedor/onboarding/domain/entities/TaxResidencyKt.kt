/*
 * Serializes a TaxResidency into a flat JSONObject, with empty strings in place of null TIN
 * fields; the JvmName annotation fixes the Java class name.
 */
@file:JvmName("TaxResidencyKt")

package com.lornedor.onboarding.domain.entities

import org.json.JSONObject

fun toJsonObject(taxResidency: TaxResidency, addTinAvailableKey: Boolean = true): JSONObject =
    JSONObject().apply {
        put("country", taxResidency.countryCode)
        put("tin_number", taxResidency.tinNumber ?: "")
        put("no_tin_reason", taxResidency.noTinReason ?: "")
        if (addTinAvailableKey) {
            put("tin_available", if (taxResidency.tinNumber != null) "true" else "false")
        }
        // Custom fields are written last, so a key such as country or tin_number here replaces the
        // standard value.
        taxResidency.customFields.forEach { (key, value) ->
            put(key, value)
        }
    }
