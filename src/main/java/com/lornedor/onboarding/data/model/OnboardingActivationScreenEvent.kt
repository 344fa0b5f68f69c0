package com.lornedor.onboarding.data.model

import com.google.gson.JsonObject

/**
 * object to hold info about whether the activation screen is required and the next action
 */
data class OnboardingActivationScreenEvent(
    val isActivationScreenRequired: Boolean,
    val nextActionItem: JsonObject?,
)
