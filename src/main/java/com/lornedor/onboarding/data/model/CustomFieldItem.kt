package com.lornedor.onboarding.data.model

/**
 * A custom field definition as the custom info stage receives it.
 */
typealias CustomFieldItem = OnboardingCustomField
