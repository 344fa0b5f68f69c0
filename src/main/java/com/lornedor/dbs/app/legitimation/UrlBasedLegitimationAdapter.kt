package com.lornedor.dbs.app.legitimation

import android.app.Activity
import android.content.Intent
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter
import org.json.JSONObject

class UrlBasedLegitimationAdapter : SBSOnboardingIDLegitimationAdapter() {
    
    /**
     * This static state is shared with the custom tab and redirect activities, so only one
     * verification flow can be tracked at a time.
     */
    companion object {
        var completionCallback: ((SBSOnboardingIDLegitimationResult, String?) -> Unit)? = null
        var redirectHandled = false
    }
    
    /**
     * Any authenticator other than UrlAuthenticator returns with completion stored but not
     * invoked.
     */
    override fun startIdentityAuthentication(
        digitalAccessCode: String?,
        parentActivity: Activity,
        config: JSONObject?,
        referenceId: String,
        authenticator: Authenticator,
        completion: ((SBSOnboardingIDLegitimationResult, content: String?) -> Unit)?
    ) {
        // Store the completion handler to call it later
        completionCallback = completion
        
        // Check if we have a UrlAuthenticator
        if (authenticator is Authenticator.UrlAuthenticator) {
            val verificationUrl = authenticator.verificationURL
            
            if (verificationUrl != null) {
                // Launch Chrome Custom Tab with IdLegitimationChromeCustomTabActivity
                val intent = Intent(parentActivity, IdLegitimationChromeCustomTabActivity::class.java).apply {
                    // The key must match the "url" extra read by
                    // IdLegitimationChromeCustomTabActivity.
                    putExtra("url", verificationUrl)
                }
                parentActivity.startActivity(intent)
                
                // Don't call completion immediately - we'll call it when redirect happens
            } else {
                // Error - no URL
                completion?.invoke(SBSOnboardingIDLegitimationResult.ERROR, "Verification URL is null")
            }
        }
    }
}
