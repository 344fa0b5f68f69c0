/*
 * Collects the top-level configuration that Gson reads: two plain strings plus nested onboarding,
 * daily-banking and foundation configs, each null when its key is absent. Equality and hashing go
 * down into the nested objects through their own overrides, so two configs match when every nested
 * field matches.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

import com.google.gson.annotations.SerializedName

class SBSConfig(
    @SerializedName("customer_onboarding_config") val customerOnboardingConfig: CustomerOnboardingConfig? = null,
    @SerializedName("dailyBankingConfig") val dailyBankingConfig: DailyBankingConfig? = null,
    @SerializedName("defaultPhoneCountry") val defaultPhoneCountry: String? = null,
    @SerializedName("fallback_language") val fallbackLanguage: String? = null,
    @SerializedName("foundationConfig") val foundationConfig: FoundationConfig? = null
) {

    /**
     * Nested configs compare by value because each nested class overrides equals. A missing
     * section (null) never equals a section whose fields are all null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SBSConfig) return false
        if (fallbackLanguage != other.fallbackLanguage) return false
        if (foundationConfig != other.foundationConfig) return false
        if (customerOnboardingConfig != other.customerOnboardingConfig) return false
        if (defaultPhoneCountry != other.defaultPhoneCountry) return false
        if (dailyBankingConfig != other.dailyBankingConfig) return false
        return true
    }

    /**
     * Each nested hashCode is folded in and a null adds 0, so a config with every key absent
     * hashes to 0.
     */
    override fun hashCode(): Int {
        var result = fallbackLanguage?.hashCode() ?: 0
        result = 31 * result + (foundationConfig?.hashCode() ?: 0)
        result = 31 * result + (customerOnboardingConfig?.hashCode() ?: 0)
        result = 31 * result + (defaultPhoneCountry?.hashCode() ?: 0)
        result = 31 * result + (dailyBankingConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SBSConfig(fallbackLanguage=$fallbackLanguage, foundationConfig=$foundationConfig, customerOnboardingConfig=$customerOnboardingConfig, defaultPhoneCountry=$defaultPhoneCountry, dailyBankingConfig=$dailyBankingConfig)"
    }
}
