/*
 * Holds one tax residency: country, optional TIN or no-TIN reason, and extra fields.
 */
package com.lornedor.onboarding.domain.entities

data class TaxResidency(
    val countryCode: String,
    val tinNumber: String?,
    val noTinReason: String?,
    val customFields: HashMap<String, Any?>,
)
