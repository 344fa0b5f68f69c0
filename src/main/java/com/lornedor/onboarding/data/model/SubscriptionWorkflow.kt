/*
 * Describes one subscription workflow from JSON, exposing its code and a display label that
 * prefers a translation of labelKey over subscriptionLabel.
 */
package com.lornedor.onboarding.data.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper

data class SubscriptionWorkflow(
    @SerializedName("workflow_code")
    val workflowCode: String,
    @SerializedName("process_type")
    private val processType: String,
    @SerializedName("workflow_label")
    private val workflowLabel: String,
    @SerializedName("subscription_label")
    private val subscriptionLabel: String,
    @SerializedName("label_key")
    private val labelKey: String?
) {
    fun getLocalizedLabel(context: Context): String {
        // Falls back to the subscription label when no translation exists for the key
        return labelKey?.let {
            val localized =
                OnboardingTranslationHelper.getLocalizedText(it)
            // A result equal to the key counts as untranslated: key "k" returning "k" gives
            // subscriptionLabel, and a null labelKey skips the lookup.
            when (localized) {
                it -> subscriptionLabel
                else -> localized
            }
        } ?: subscriptionLabel
    }
}
