/*
 * Shows a full-screen overlay with more information about one consent. onCreate registers an
 * observer on the view model's screen content, turns on the loading indicator and asks the view
 * model to load. When content arrives, the observer builds the overlay from the screen data and
 * from the consent name and description passed in the launching intent. A factory built around
 * those two strings creates the overlay's views. Closing the overlay finishes the activity, and
 * the loading indicator is hidden once the overlay is shown.
 */
package com.lornedor.foundation.consentmanagement.ui

import android.os.Bundle
import androidx.activity.viewModels
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.consentmanagement.controller.ConsentMoreInfoDataProvider
import com.lornedor.foundation.consentmanagement.viewmodel.ConsentMoreInfoViewModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.view.SBSOverlayGuardLayout

class ConsentMoreInfoActivity : MainActivity() {

    private val viewModel: ConsentMoreInfoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered before the load starts, so content produced by
        // loadScreenContent reaches showConsentOverlay.
        observeScreen()
        setLoadingVisible(true)
        viewModel.loadScreenContent()
    }

    private fun observeScreen() {
        viewModel.screenContent.observe(this) {
            showConsentOverlay(it)
        }
    }

    private fun showConsentOverlay(
        screenData: SBSScreenViewDTO
    ) {
        // Missing extras become empty strings, so the data provider always gets non-null text.
        val displayText = intent.getStringExtra("extra_consent_name_data").orEmpty()
        val contentDescription = intent.getStringExtra("extra_consent_description_data").orEmpty()
        val consentMoreInfoDataProvider =
            ConsentMoreInfoDataProvider(displayText, contentDescription)
        val targetViewModelFactory = SBSFoundationViewModelFactory(
            this,
            consentMoreInfoDataProvider,
            LowCodeController.PACKAGE.FOUNDATION
        )

        val navigator = SBSOverlayGuardLayout(this).let {
            // If the close icon path can't be resolved, no navigation icon is set, but the click
            // listener below is still registered.
            SBSFullScreenOverlay.create(it) { overlay ->
                IconUtils.getIconPath(
                    this@ConsentMoreInfoActivity,
                    "close"
                )?.let { iconPath ->
                    overlay.setNavigationIcon(iconPath)
                }
                // A missing header or title falls back to an empty string before localization.
                overlay.setTitle(
                    LocalizationUtils.getLocalizedString(
                        LowCodeController.PACKAGE.FOUNDATION,
                        screenData.header?.title?.text.orEmpty()
                    )
                )
                overlay.setNavIconContentDescription(getString(R.string.H))
                // Views are added in the order the factory returns them, and an empty contents
                // list leaves the main area empty.
                targetViewModelFactory.createViews(screenData.contents).forEach { view ->
                    overlay.addMainView(view)
                }
                overlay.setMainPadding(
                    resources.getDimension(R.dimen.j).toInt(),
                    resources.getDimension(R.dimen.j).toInt()
                )
                // Both the navigation click and the dialog dismissal end the activity, so closing
                // the overlay either way also closes this screen.
                overlay.setNavigationClickListener {
                    finish()
                }
                overlay.dialog?.setOnDismissListener {
                    finish()
                }
            }
        }
        navigator.show(
            supportFragmentManager,
            ConsentMoreInfoActivity::class.java.simpleName
        )

        // Each new screenContent value runs this method again and shows another overlay.
        setLoadingVisible(false)
    }

}
