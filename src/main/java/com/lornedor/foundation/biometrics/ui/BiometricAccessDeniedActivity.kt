/*
 * Shows a server-described screen after biometric access is denied, and lets the user either try
 * again or log out, with back navigation blocked. onCreate hides the app bar, subscribes to
 * viewModel.content and then asks the view model to load, keeping the loading indicator up until a
 * screen arrives. Each emitted screen is rendered by createUI, whose data provider routes button
 * actions to tryAgain and logout. Those callbacks close the activity with RESULT_OK or
 * RESULT_CANCELED, so the launching screen can tell which choice was made.
 */
package com.lornedor.foundation.biometrics.ui

import android.os.Bundle
import com.lornedor.foundation.biometrics.viewmodel.BiometricAccessDeniedViewModel
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.BiometricAccessDeniedDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import org.koin.android.ext.android.inject

class BiometricAccessDeniedActivity : MainActivity() {

    private val viewModel: BiometricAccessDeniedViewModel by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideAppBar()
        // The observer is attached before loadScreen turns the loading indicator on, so createUI
        // is the step that later turns it off.
        initObservers()
        loadScreen()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so each return to this screen logs the event again.
        trackEvent("biometric_error")
    }

    /**
     * Override onBackPressed to not allow back navigation.
     */
    override fun onBackPressed() {
    }

    /**
     * Renders the screen with biometric access denied content and action bindings.
     */
    private fun createUI(screenDTO: SBSScreenViewDTO) {
        // Each callback compares the action name itself, so any action other than its own is
        // ignored.
        val dataProvider = BiometricAccessDeniedDataProvider(::tryAgain, ::logout)
        val factory = SBSFoundationViewModelFactory(this, dataProvider, LowCodeController.PACKAGE.FOUNDATION)

        // Clearing first means a second emission replaces the content instead of adding a
        // duplicate copy.
        blurContainer?.removeAllViews()
        factory.createViews(screenDTO.contents).forEach { addMainView(it) }

        screenDTO.bottomElements?.let { bottomList ->
            bottomLayout?.removeAllViews()
            // Start and end padding are set to zero, while the current top and bottom padding are
            // kept.
            bottomLayout?.setPaddingRelative(0, bottomLayout?.paddingTop ?: 0, 0, bottomLayout?.paddingBottom ?: 0)
            factory.createViews(bottomList).forEach { addBottomView(it) }
        }

        setLoadingVisible(false)
    }

    private fun initObservers() {
        viewModel.content.observe(this) { screenDTO -> createUI(screenDTO) }
    }

    private fun loadScreen() {
        setLoadingVisible(true)
        viewModel.loadScreen()
    }

    private fun logout(actionName: String) {
        if (actionName == "biometric_logout") {
            baseViewModel.logout(this)
            // RESULT_CANCELED with the original intent lets the caller tell a logout apart from a
            // retry.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }

    private fun tryAgain(actionName: String) {
        if (actionName == "biometric_try_again") {
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
