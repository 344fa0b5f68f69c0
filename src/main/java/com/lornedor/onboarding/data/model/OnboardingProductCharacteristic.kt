package com.lornedor.onboarding.data.model

/**
 * One product characteristic with its value as display text.
 */
data class OnboardingProductCharacteristic(
    val fieldName: String,
    val fieldValue: String,
    val show: Boolean,
) {
    val valueSelected: String get() = fieldValue
    val isShow: Boolean get() = show
}
