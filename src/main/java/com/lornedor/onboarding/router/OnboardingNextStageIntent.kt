/*
 * Turns the name of the next onboarding stage into an Intent for the screen that handles it.
 * createIntent first maps the stage name to a lookup key, sending every custom stage to one
 * screen. It then packs the stage metadata and customer JSON into a Bundle and attaches that
 * Bundle to an Intent for the matching activity class. Apart from the fixed stage-to-activity map
 * there is no shared state, so calls are independent of each other.
 */
package com.lornedor.onboarding.router

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lornedor.onboarding.ui.addressInfo.SBSOnboardingAddressInfoActivity
import com.lornedor.onboarding.ui.aml.SBSOnboardingAMLActivity
import com.lornedor.onboarding.ui.authentication.UserAuthenticationStageActivity
import com.lornedor.onboarding.ui.basicinfo.SBSOnboardingBasicInfoActivity
import com.lornedor.onboarding.ui.consents.SBSOnboardingConsentsStageActivity
import com.lornedor.onboarding.ui.custom.SBSOnboardingUserCustomInfoActivity
import com.lornedor.onboarding.ui.delivery.SBSOnboardingDeliveryStageActivity
import com.lornedor.onboarding.ui.employmentinfo.SBSOnboardingEmploymentInfoActivity
import com.lornedor.onboarding.ui.existingcustomerinfo.SBSOnboardingExistingCustomerInfoActivity
import com.lornedor.onboarding.ui.financialinfo.SBSOnboardingFinancialInfoActivity
import com.lornedor.onboarding.ui.idinfo.SBSOnboardingIdInfoActivity
import com.lornedor.onboarding.ui.idlegitimation.SBSOnboardingIDLegitimationActivity
import com.lornedor.onboarding.ui.manualreview.SBSOnboardingManualReviewStageActivity
import com.lornedor.onboarding.ui.offer.SBSOnboardingOffersActivity
import com.lornedor.onboarding.ui.product.SBSOnboardingProductActivity
import com.lornedor.onboarding.ui.tax.SBSOnboardingTaxInfoActivity

import org.json.JSONObject

class OnboardingNextStageIntent {
    companion object {
        /**
         * Maps the normalised stage name to its activity class; a name missing from this map makes
         * createIntent return null.
         */
        private val stageActivities: HashMap<String, Class<*>> =
            hashMapOf(
                "basic_info" to SBSOnboardingBasicInfoActivity::class.java,
                "address" to SBSOnboardingAddressInfoActivity::class.java,
                "aml" to SBSOnboardingAMLActivity::class.java,
                "consent_info" to SBSOnboardingConsentsStageActivity::class.java,
                "custom" to SBSOnboardingUserCustomInfoActivity::class.java,
                "delivery_location" to SBSOnboardingDeliveryStageActivity::class.java,
                "employment_info" to SBSOnboardingEmploymentInfoActivity::class.java,
                "financial_info" to SBSOnboardingFinancialInfoActivity::class.java,
                "id_info" to SBSOnboardingIdInfoActivity::class.java,
                "id_legitimation" to SBSOnboardingIDLegitimationActivity::class.java,
                "manual_review" to
                    SBSOnboardingManualReviewStageActivity::class.java,
                "offer" to SBSOnboardingOffersActivity::class.java,
                "product" to SBSOnboardingProductActivity::class.java,
                "tax_info" to SBSOnboardingTaxInfoActivity::class.java,
                "two_factor_authentication" to UserAuthenticationStageActivity::class.java,
                "existing_customer_info" to SBSOnboardingExistingCustomerInfoActivity::class.java
            )

        /**
         * An exact match is needed because this name contains "custom" inside "customer" and would
         * otherwise fall into the custom branch.
         */
        private fun isExistingCustomerStage(stageName: String): Boolean {
            return stageName == "existing_customer_info"
        }

        private fun buildStageBundle(
            meta: JSONObject?,
            customer: JSONObject?,
            nextStage: String
        ): Bundle {
            // A non-null meta must hold a completed_stages array and a pending_stages object,
            // because org.json getJSONArray and getJSONObject throw JSONException on a missing
            // key; only a null meta gives counts of 0 and a null pending_stages string.
            return Bundle().apply {
                putInt("completed_stages_count", meta?.getJSONArray("completed_stages")?.length()
                    ?: 0)
                // Counts the keys of the pending_stages object, so {"address":{},"tax_info":{}}
                // gives 2.
                putInt("pending_stages_count", meta?.getJSONObject("pending_stages")?.keys()
                    ?.asSequence()?.count() ?: 0)
                putString("pending_stages", meta?.getJSONObject("pending_stages")?.toString())
                // Kotlin's nullable toString turns a null customer into the text "null".
                putString("customer_data", customer.toString())
                putString("next_stage", nextStage)
            }
        }

        private fun buildStageIntent(context: Context, stageName: String, bundle: Bundle): Intent? {
            return stageActivities[stageName]?.let { activityClass ->
                Intent(context, activityClass).apply {
                    putExtras(bundle)
                }
            }
        }

        fun createIntent(
            context: Context,
            nextStage: String,
            meta: JSONObject?,
            customer: JSONObject?
        ): Intent? {
            // Every stage containing "custom" opens the custom info screen, except the
            // existing customer stage whose name also contains it
            val stageName = when {
                // For example, "existing_customer_info" stays as it is, "custom_hobbies" becomes
                // "custom", and "tax_info" passes through unchanged.
                isExistingCustomerStage(nextStage) -> nextStage
                nextStage.contains("custom") -> "custom"
                else -> nextStage
            }
            // The bundle keeps the original nextStage rather than the normalised key, so the
            // custom screen still learns which custom stage it is showing.
            val extras = buildStageBundle(meta, customer, nextStage)
            return buildStageIntent(context, stageName, extras)
        }
    }
}
