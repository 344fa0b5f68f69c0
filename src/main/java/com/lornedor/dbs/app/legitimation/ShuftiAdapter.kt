/*
 * Records the reference id passed to startIdentityAuthentication and logs it. It never calls
 * completion and never starts any UI.
 */
package com.lornedor.dbs.app.legitimation

import android.app.Activity
import android.util.Log
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter
import org.json.JSONObject

class ShuftiAdapter: SBSOnboardingIDLegitimationAdapter() {

    /**
     * This value is overwritten on each call.
     */
    private var referenceId: String? = null

    override fun startIdentityAuthentication(
        digitalAccessCode: String?,
        parentActivity: Activity,
        config: JSONObject?,
        referenceId: String,
        authenticator: Authenticator,
        completion: ((SBSOnboardingIDLegitimationResult, content: String?) -> Unit)?
    ) {
        this.referenceId = referenceId
        Log.d("startIDLegitimation", "startIDLegitimation: ${this.referenceId}")
    }
}
