/*
 * Shows the create-PIN screen that the view model loads and turns its actions into validation,
 * navigation or routed intents. onCreate registers the screen observer, shows the loading state
 * and starts the load. When a screen arrives, the observer renders the header, builds the content
 * and bottom views through the factory with a new data provider, then hides loading. The provider
 * calls handleAction: "save_pin" sends the collected form values to validatePin, and any other
 * action string is routed through FoundationRoutingActionIntent.
 */
package com.lornedor.foundation.apppin.createpin.view

import android.os.Bundle
import com.lornedor.foundation.apppin.createpin.viewmodel.CreateAppPinViewModel
import com.lornedor.foundation.apppin.data.CreateAppPinDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateAppPinActivity : MainActivity() {

    private val viewModelLazy by viewModel<CreateAppPinViewModel>()

    /**
     * Stays null until the first render, so a save before then passes nulls and validatePin
     * returns false with no key, which shows nothing.
     */
    private var dataProvider: CreateAppPinDataProvider? = null

    private fun handleAction(action: String) {
        if (action == "save_pin") {
            // On success validatePin has already saved the PIN through its controller, so this
            // branch only has to navigate.
            val (success, errorMessageKey) = viewModelLazy.validatePin(
                dataProvider?.collectFormValues(false),
                dataProvider?.pinBoxAttributes,
                dataProvider?.pinAttribute,
                dataProvider?.patternValidation
            )
            if (success) {
                NavigationUtility.navigateToScreenWithDefaults(this, NavigationUtility.Screen.BIOMETRIC_ENABLE)
            } else if (dataProvider?.pinAttribute != null && !errorMessageKey.isNullOrEmpty()) {
                dataProvider?.showFieldError(
                    dataProvider!!.pinAttribute!!,
                    LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, errorMessageKey)
                )
            }
        } else {
            // A null intent for an unknown action is silently ignored.
            FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(this, action)?.let { intent ->
                startActivity(intent)
            }
        }
    }

    /**
     * Show header when screen is loaded
     * @param header SBSHeaderElementDTO
     */
    private fun showHeader(lowcodePackage: LowCodeController.PACKAGE, header: SBSHeaderElementDTO?) {
        header ?: return
        // Nothing renders if the activity has no header view, even when the screen defines a
        // header.
        this.header?.let { headerView -> HeaderModel(lowcodePackage, headerView, this, header).render() }
    }

    private fun observeScreen() {
        // Null emissions are skipped, and loading is hidden only after the header and content have
        // rendered.
        viewModelLazy.screen.observe(this) { screen ->
            screen ?: return@observe
            showHeader(LowCodeController.PACKAGE.FOUNDATION, screen.header)
            renderScreen(screen)
            setLoadingVisible(false)
        }
    }

    private fun renderScreen(screen: SBSScreenViewDTO) {
        // A new provider is made for each render and bound to handleAction, so views built by this
        // factory report their actions back here.
        val dataProvider = CreateAppPinDataProvider(::handleAction)

        val factory = SBSFoundationViewModelFactory(
            this,
            dataProvider,
            LowCodeController.PACKAGE.FOUNDATION
        )

        val designList = screen.contents

        // Clearing first stops a second emission from duplicating views. The layout is a small
        // space, then each view followed by a medium space: two views give small, v1, medium, v2,
        // medium.
        blurContainer?.removeAllViews()
        addToContent(createSpace(this, SBSFoundationViewModelFactory.SBSSpaceSize.SMALL))
        factory.createViews(designList).forEach { view ->
            addToContent(view)
            addToContent(createSpace(this, SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM))
        }
        // The bottom layout is cleared and rebuilt only when the screen has bottom elements;
        // otherwise it is left as it was.
        screen.bottomElements?.let { bottomDesignList ->
            bottomLayout?.removeAllViews()
            factory.createViews(bottomDesignList).forEach { view -> addBottomView(view) }
        }

        // Stored only after all views are built, so handleAction reads values from the provider
        // behind the current views.
        this.dataProvider = dataProvider
    }

    // Requested paddings are ignored; no paddings are passed on
    override fun setBottomLayoutPadding(left: Int?, right: Int?, bottom: Int?, top: Int?) {
        super.setBottomLayoutPadding(null, null, null, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeScreen()
        setLoadingVisible(true)
        viewModelLazy.loadScreen()
        disableBackPress()
    }
}
