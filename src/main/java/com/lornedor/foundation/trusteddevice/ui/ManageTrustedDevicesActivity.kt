/*
 * Shows the trusted-device list from a low-code screen once both the devices and the screen layout
 * have loaded. onCreate starts both loads, and combinedDevices delivers them as a pair to render.
 * render rebuilds the content and bottom views with a data provider bound to that device list. Row
 * taps and button actions open further screens through refreshLauncher, whose RESULT_OK triggers
 * loadDevices again, while both error streams end in onError.
 */
package com.lornedor.foundation.trusteddevice.ui

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.trustedDevice.ResponseTrustedDevices
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.controller.ManageTrustedDevicesDataProvider
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.trusteddevice.viewmodel.ManageTrustedDevicesViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Lists the user's trusted devices (screen "manage_trusted_device"). A tapped device opens
 * UpdateTrustedDeviceActivity; the sticky button trusts this device when it is not in the list.
 * The list is fetched again whenever a launched screen returns RESULT_OK.
 */
class ManageTrustedDevicesActivity : MainActivity() {

    private val viewModel: ManageTrustedDevicesViewModel by viewModel()
    /**
     * Passed to getTrustedDevices and observed alongside the view model's own error stream.
     */
    private val devicesError = SingleLiveEvent<Resource<*>>()

    /**
     * Registered as a property so that it exists before the activity starts; any result other than
     * RESULT_OK, a cancel included, leaves the list as it is.
     */
    private val refreshLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            loadDevices()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        initObservers()
        // The spinner shown here is hidden only by render or onError.
        setLoadingVisible(true)
        viewModel.loadScreenContent()
        loadDevices()
    }

    private fun initObservers() {
        viewModel.combinedDevices.observe(this) { pair ->
            val devices = pair?.first ?: return@observe
            // Nothing is drawn until both halves are present, so devices that arrive before the
            // screen leave the spinner running.
            val screen = pair.second ?: return@observe
            render(devices, screen)
        }
        viewModel.error.observe(this) { onError(it) }
        devicesError.observe(this) { onError(it) }
    }

    private fun loadDevices() {
        setLoadingVisible(true)
        viewModel.getTrustedDevices(this, devicesError)
    }

    private fun onError(resource: Resource<*>?) {
        setLoadingVisible(false)
        // The spinner is hidden even when the resource is null.
        resource ?: return
        handleErrorStatus(resource.status, resource.error as? SBSFoundationException, PACKAGE.FOUNDATION)
    }

    private fun render(devices: ResponseTrustedDevices, screen: SBSScreenViewDTO) {
        showHeader(screen.header)
        // The provider closes over this device list, so a row position indexes devices.data as of
        // this render; an out-of-range position gives null, and openDevice then does nothing.
        val dataProvider = ManageTrustedDevicesDataProvider(
            trustedDevices = devices,
            topButtonAction = { onAction(it, devices) },
            bottomButtonAction = { onAction(it, devices) },
            rowItemTapped = { _, position -> openDevice(devices.data?.getOrNull(position)) }
        )
        val factory = SBSFoundationViewModelFactory(this, dataProvider, PACKAGE.FOUNDATION)

        // Both containers are cleared first, so a refresh replaces the views instead of adding
        // them twice.
        blurContainer?.removeAllViews()
        screen.contents?.let { contents ->
            factory.createViews(contents).forEach { view -> addToContent(view) }
        }
        // Cleared even when nothing is added, so the button disappears once a refresh shows this
        // device as trusted.
        bottomLayout?.removeAllViews()
        // The add button is offered only while this device is not among the trusted ones.
        if (viewModel.isCurrentDeviceUntrusted(devices)) {
            screen.bottomElements?.let { bottom ->
                factory.createViews(bottom).forEach { view -> addBottomView(view) }
            }
        }
        setLoadingVisible(false)
    }

    private fun showHeader(header: SBSHeaderElementDTO?) {
        header ?: return
        this.header?.let { headerView -> HeaderModel(PACKAGE.FOUNDATION, headerView, this, header).render() }
    }

    private fun onAction(action: String, devices: ResponseTrustedDevices) {
        // Both add actions open the setup screen without refreshLauncher, so returning from it
        // does not reload the list.
        when (action) {
            "add_trusted_device", "trust_device" -> {
                viewModel.trackAddTrustedDeviceStep1()
                NavigationUtility.navigateToScreen(this, NavigationUtility.Screen.SET_UP_TRUSTED_DEVICE)
            }
            else -> FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(this, action)?.let {
                refreshLauncher.launch(it)
            }
        }
    }

    private fun openDevice(device: ResponseTrustedDevices.Data?) {
        device ?: return
        // The extras set here are the ones UpdateTrustedDeviceActivity reads; when the action has
        // no intent, nothing opens.
        val intent = FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(this, "update_trusted_device") ?: return
        intent.putExtra(UpdateTrustedDeviceActivity.EXTRA_DEVICE_ID, device.id)
        intent.putExtra(UpdateTrustedDeviceActivity.EXTRA_DEVICE_NAME, device.attributes?.name)
        refreshLauncher.launch(intent)
    }
}
