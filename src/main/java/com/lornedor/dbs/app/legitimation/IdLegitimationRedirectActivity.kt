/*
 * When started, marks the verification redirect as handled and reports FINISHED, with empty
 * content, to the completion callback stored by UrlBasedLegitimationAdapter. It then brings
 * SBSOnboardingIDLegitimationActivity forward and finishes at once. The shared redirectHandled
 * flag makes IdLegitimationChromeCustomTabActivity's onResume return early instead of reporting
 * CANCEL.
 */
package com.lornedor.dbs.app.legitimation

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.anbesabank.anbesaplus.R
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter
import com.lornedor.onboarding.ui.idlegitimation.SBSOnboardingIDLegitimationActivity

class IdLegitimationRedirectActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_id_legitimation_redirect)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applySystemInsets(v, insets)
        }

        // Mark that the redirect has been handled
        UrlBasedLegitimationAdapter.redirectHandled = true

        Log.d("LIB","onCreate called with action: ${intent.action}")

        // If no adapter stored a callback, nothing is reported.
        UrlBasedLegitimationAdapter.completionCallback?.invoke(
            SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult.FINISHED,
            ""
        )

        // Always redirect to the onboarding ID legitimation activity
        startActivity(Intent(this, SBSOnboardingIDLegitimationActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing instance, and
            // that instance gets onNewIntent instead of being recreated.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })

        // Finish the activity
        finish()
    }

    /**
     * With edge-to-edge enabled, the root view is padded by the system bar insets so that content
     * is not drawn under them. The insets are returned unconsumed.
     */
    private fun applySystemInsets(v: View, insets: WindowInsetsCompat) : WindowInsetsCompat {

        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.updatePadding(
            left = systemBars.left,
            top = systemBars.top,
            right = systemBars.right,
            bottom = systemBars.bottom
        )
        return insets
    }

}
