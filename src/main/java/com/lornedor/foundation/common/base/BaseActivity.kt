package com.lornedor.foundation.common.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

/**
 * A base activity class that provides foundational features such as
 * inactivity tracking and authentication state observation.
 *
 * This class integrates with `SFoundationBaseViewModel` to manage user session activity
 * and ensure proper authentication flow.
 */

open class BaseActivity : AppCompatActivity() {

    /**
     * Provides access to the base ViewModel for managing session state.
     */
    public val baseViewModel: SFoundationBaseViewModel by lazy {
        // ViewModelProviders keeps one instance per activity across configuration changes. The
        // factory is only asked for a new instance the first time.
        ViewModelProvider(
            this,
            BaseViewModelFactory()
        )[SFoundationBaseViewModel::class.java]
    }

    /**
     * This runs each time the activity becomes visible. Activities implementing
     * AuthenticationInterface are never redirected when the session reports inactivity.
     */
    override fun onStart() {
        super.onStart()

        // Check if the activity implements the authentication interface
        val isAuthenticationActivity = this is AuthenticationInterface

        // Observe authentication state changes
        baseViewModel.observeAuthentication(this, isAuthenticationActivity)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Any touch or key event restarts the inactivity countdown.
        baseViewModel.resetInactivityTimer()
    }
}
