package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * This model is used to get the response of an user consents data
 */
data class OnboardingConsentsResponse (
    @SerializedName("id")
    val id: Int? = null,

    /**
     * customerId represent the customer identifier
     */
    @SerializedName("customer_id")
    val customerId: String? = null,

    /**
     * consentIdentifier represent the identifier of consent.
     */
    @SerializedName("consent_identifier")
    val consentIdentifier: String? = null,

    /**
     * accepted represent the value of accepted/rejected /not set flag for consent.
     */
    @SerializedName("accepted")
    val accepted: Boolean? = null,

    /**
     * createdAt represent the consent created date.
     */
    @SerializedName("created_at")
    val createdAt: String? = null,

    /**
     *  updatedAt represent the consent updated date
     */
    @SerializedName("updated_at")
    val updatedAt: String? = null,

    /**
     * locale represent the locale used for consent
     */
    @SerializedName("locale")
    val locale: String? = null
) {
}
