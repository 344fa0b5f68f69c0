/*
 * Holds three optional onboarding switches that Gson reads from snake_case keys. Each one is null
 * when its key is absent, and equality covers all three.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

import com.google.gson.annotations.SerializedName

class CustomerOnboardingConfig(
    @SerializedName("allow_business_digital_activation") val allowBusinessDigitalActivation: Boolean? = null,
    @SerializedName("allow_retail_digital_activation") val allowRetailDigitalActivation: Boolean? = null,
    @SerializedName("allow_retail_onboarding") val allowRetailOnboarding: Boolean? = null
) {

    /**
     * Null counts as a value of its own, so null and false do not match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerOnboardingConfig) return false
        if (allowRetailOnboarding != other.allowRetailOnboarding) return false
        if (allowRetailDigitalActivation != other.allowRetailDigitalActivation) return false
        if (allowBusinessDigitalActivation != other.allowBusinessDigitalActivation) return false
        return true
    }

    /**
     * Uses the Boolean hash codes, 1231 for true and 1237 for false, and 0 for null. For example,
     * allowRetailOnboarding = true with the others null gives 1231 * 31 * 31 = 1182991.
     */
    override fun hashCode(): Int {
        var result = allowRetailOnboarding?.hashCode() ?: 0
        result = 31 * result + (allowRetailDigitalActivation?.hashCode() ?: 0)
        result = 31 * result + (allowBusinessDigitalActivation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CustomerOnboardingConfig(allowRetailOnboarding=$allowRetailOnboarding, allowRetailDigitalActivation=$allowRetailDigitalActivation, allowBusinessDigitalActivation=$allowBusinessDigitalActivation)"
    }
}
