package com.lornedor.dbs.app.configuration

import com.lornedor.dbs.app.legitimation.UrlBasedLegitimationAdapter
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter

@Suppress("MemberVisibilityCanBePrivate")
object CustomerWorkflowConfiguration {

    @JvmField
    var workflowCode = ""

    @JvmField
    var workflowCodeForExistingRetail = ""

    @JvmField
    var workflowCodeForExistingBusiness = ""

    /**
     * Identity legitimation adapter - URL based
     *
     * The DBS legitimation methods use URL based redirection.
     * The callback URL set on the adapter is fixed here; [callbackUrl] is not used.
     *
     * @return returns the instance of [SBSOnboardingIDLegitimationAdapter]
     */
    fun createIdLegitimationAdapter(callbackUrl:String): SBSOnboardingIDLegitimationAdapter {

        return UrlBasedLegitimationAdapter().apply {
            // The configuration is assigned inside apply, so the adapter is returned already
            // configured with this fixed response URL.
            identityAuthConfig = SBSOnboardingIDLegitimationAdapter.IdentityAuthConfig.URLBasedConfiguration(
                "example.samplelender.app://id_legitimation_response",
                2000L
            )
        }
    }
}
