package com.lornedor.dbs.app.legitimation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter

/**
 * Launches the custom tab on its first resume and reports CANCEL if the user comes back without
 * the redirect having been handled.
 */
class IdLegitimationChromeCustomTabActivity : MainActivity() {
    
    private var customTabLaunched = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customTabLaunched = savedInstanceState?.getBoolean(KEY_CUSTOM_TAB_LAUNCHED, false) ?: false
        if (savedInstanceState == null && intent.getStringExtra("url") != null) {
            UrlBasedLegitimationAdapter.redirectHandled = false
        }
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_CUSTOM_TAB_LAUNCHED, customTabLaunched)
    }
    
    override fun onResume() {
        super.onResume()
        
        // If redirect was already handled, don't do anything
        if (UrlBasedLegitimationAdapter.redirectHandled) {
            return
        }
        
        // If custom tab was launched and we're back, treat as cancel
        if (customTabLaunched) {
            customTabLaunched = false
            // completionCallback is static, so this is the handler most recently stored by
            // UrlBasedLegitimationAdapter.
            UrlBasedLegitimationAdapter.completionCallback?.invoke(
                SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult.CANCEL,
                null
            )
            finish()
            return
        }
        
        // If started with a URL, launch the Custom Tab
        val url = intent.getStringExtra("url")
        if (url != null) {
            launchCustomTab(url)
        } else {
            // No URL provided and not a redirect, treat as cancel
            UrlBasedLegitimationAdapter.completionCallback?.invoke(
                SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult.CANCEL,
                null
            )
            finish()
        }
    }
    
    private fun launchCustomTab(url: String) {
        // Reset redirect handled flag when launching custom tab
        UrlBasedLegitimationAdapter.redirectHandled = false
        
        // Set before launching so the next onResume, after the tab is closed, is read as a return
        // from the tab.
        customTabLaunched = true
        
        val customTabsIntent = CustomTabsIntent.Builder()
            .setToolbarColor(android.graphics.Color.WHITE)
            .setShowTitle(true)
            .build()
        
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customTabsIntent.launchUrl(this, Uri.parse(url))
        
        // Don't finish immediately - we'll handle the result in onResume
    }
    
    private companion object {
        const val KEY_CUSTOM_TAB_LAUNCHED = "customTabLaunched"
    }
}
