/*
 * Edits one trusted device on a low-code screen. render builds the views with a data provider
 * given the current name; the top button sends a new name, and the bottom button asks for
 * confirmation before removing the device. Update and removal results come from the view model and
 * pass through onResult, which finishes with RESULT_OK on success, while Resource errors raised
 * through errorEvent go to handleErrorStatus.
 */
package com.lornedor.foundation.trusteddevice.ui

import android.os.Bundle
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.controller.UpdateTrustedDevicesDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.trusteddevice.viewmodel.UpdateTrustedDevicesViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Renames or removes one trusted device (screen "update_trusted_device"). The device comes from
 * the EXTRA_DEVICE_ID and EXTRA_DEVICE_NAME extras; a successful update or removal finishes with
 * RESULT_OK so that the list is fetched again.
 */
class UpdateTrustedDeviceActivity : MainActivity() {

    private val viewModel: UpdateTrustedDevicesViewModel by viewModel()
    private val errorEvent = SingleLiveEvent<Any>()
    /**
     * Set by render and read by updateName; it stays null until the screen content has been
     * rendered, and updateName returns early until then.
     */
    private var dataProvider: UpdateTrustedDevicesDataProvider? = null

    /**
     * Read from the intent on each access; a missing extra gives null, which is passed to the view
     * model as is.
     */
    private val deviceId: String?
        get() = intent.getStringExtra(EXTRA_DEVICE_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        initObservers()
        viewModel.trackUpdateStep1()
        viewModel.loadScreenContent()
    }

    private fun initObservers() {
        // A null loading value counts as false.
        viewModel.loading.observe(this) { setLoadingVisible(it == true) }
        viewModel.screenContent.observe(this) { render(it) }
        viewModel.updateResult.observe(this) { resource ->
            onResult(resource) {
                viewModel.trackUpdateSuccess()
                setResult(RESULT_OK)
                finish()
            }
        }
        viewModel.removeResult.observe(this) { resource ->
            onResult(resource) {
                viewModel.trackRemoveSuccess()
                // A removal also reports the device id to the view model before the screen
                // finishes.
                viewModel.onTrustedDeviceRemoved(deviceId)
                setResult(RESULT_OK)
                finish()
            }
        }
        // Error values that are not a Resource only hide the spinner.
        errorEvent.observe(this) { error ->
            setLoadingVisible(false)
            (error as? Resource<*>)?.let {
                handleErrorStatus(it.status, it.error as? SBSFoundationException, PACKAGE.FOUNDATION)
            }
        }
    }

    private fun onResult(resource: Resource<*>?, onSuccess: () -> Unit) {
        // Both loaded statuses count as success, so a LOADED_FROM_CACHE result also finishes the
        // screen; a null resource or any other status changes nothing.
        when (resource?.status) {
            Resource.STATUS.LOADING -> setLoadingVisible(true)
            Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                setLoadingVisible(false)
                onSuccess()
            }
            Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                setLoadingVisible(false)
                handleErrorStatus(resource.status, resource.error as? SBSFoundationException, PACKAGE.FOUNDATION)
            }
            else -> Unit
        }
    }

    private fun render(screen: SBSScreenViewDTO?) {
        screen ?: return
        screen.header?.let { dto -> header?.let { HeaderModel(PACKAGE.FOUNDATION, it, this, dto).render() } }
        // Each render creates a new provider, which replaces the old one, and gives it the device
        // name extra.
        val provider = UpdateTrustedDevicesDataProvider(
            topButtonAction = { updateName(it) },
            bottomButtonAction = { confirmRemoval() },
            deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        )
        dataProvider = provider
        val factory = SBSFoundationViewModelFactory(this, provider, PACKAGE.FOUNDATION)
        blurContainer?.removeAllViews()
        screen.contents?.let { contents -> factory.createViews(contents).forEach { addToContent(it) } }
        bottomLayout?.removeAllViews()
        screen.bottomElements?.let { bottom -> factory.createViews(bottom).forEach { addBottomView(it) } }
    }

    /**
     * The new name is the form's "name" field; a blank name is not sent.
     */
    private fun updateName(action: String) {
        // Because the name is trimmed first, a name of only spaces counts as empty, and nothing is
        // sent.
        val name = dataProvider?.getFormFieldValue("name")?.toString()?.trim()
        if (name.isNullOrEmpty()) return
        viewModel.updateTrustedDevice(deviceId, name, this, errorEvent)
    }

    private fun confirmRemoval() {
        // Removal is tracked twice: step 1 on the button tap, and step 2 only when the flyout
        // calls back, just before the request.
        viewModel.trackRemoveStep1()
        RemoveTrustedDeviceFlyOut.fetchRemoveTrustedFlyout(this) {
            viewModel.trackRemoveStep2()
            viewModel.removeTrustedDevice(deviceId, this, errorEvent)
        }
    }

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_NAME = "device_name"
    }
}
