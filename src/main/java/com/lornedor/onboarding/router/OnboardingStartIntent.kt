/*
 * Builds the Intent that opens the customer existence check screen, copying the access code and
 * the three workflow codes from an OnboardingConfig into extras; registerOnly is not passed on.
 */
package com.lornedor.onboarding.router

import android.content.Context
import android.content.Intent

import com.lornedor.onboarding.ui.customerexistence.SBSOnboardingCheckExistenceActivity

internal fun createStartIntent(context: Context, config: OnboardingConfig): Intent {
    return Intent(context, SBSOnboardingCheckExistenceActivity::class.java).apply {
        putExtra("digital_access_code", config.digitalAccessCode)
        putExtra("unique_workflow_code_new_customer", config.workflowCode)
        // The retail and business codes may be null and are then put as null extras.
        putExtra(
            "unique_workflow_code_existing_retail_customer",
            config.workflowCodeForExistingRetail
        )
        putExtra(
            "unique_workflow_code_existing_business_customer",
            config.workflowCodeForExistingBusiness
        )
    }
}
