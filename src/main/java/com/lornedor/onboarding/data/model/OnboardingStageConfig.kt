/*
 * Gson stage setup: a free-form JSON config plus optional field validation rules, both nullable.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class OnboardingStageConfig(
    @SerializedName("config") val config: JsonObject?,
    @SerializedName("field_validations") val fieldValidations: List<OnboardingFieldValidations>?
)
