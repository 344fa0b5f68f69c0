/*
 * Shows a configured address confirmation screen, fills its form from looked-up place details and
 * returns the entered values to the caller. onCreate reads the package from the intent, then
 * loadScreen fetches the screen configuration in a coroutine and renderScreen builds the header,
 * form and bottom buttons through view factories. setListeners then ties the view model's loading
 * flag and place-details result to the form's shared dataProvider. The confirm button collects the
 * form values and finishes the activity with them as the result. packageName must be assigned
 * before loadScreen runs, because every later step reads it.
 */
package com.lornedor.foundation.lowcode.view.addresspicker

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.EventObserver
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationConfirmationViewModel
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class SBSAddressPickerLocationConfirmationActivity : MainActivity() {

    /**
     * Used as the screen name when asking LowCodeController for this screen's configuration.
     */
    private val stageName: String by lazy { "address_confirmation" }
    private val addressViewModel: SBSAddressPickerLocationConfirmationViewModel by viewModel()

    /**
     * Assigned from the intent in onCreate; any read before that throws an uninitialized-property
     * exception.
     */
    private lateinit var packageName: LowCodeController.PACKAGE

    /**
     * The form's provider, shared by the form fields, the header model, field error display and
     * the place-details observer; its remote values are ignored, while field updates route to
     * handleFieldError.
     */
    private val dataProvider: AddressPickerDataProvider by lazy {
        AddressPickerDataProvider(
            objDataProvider = AddressPickerObjectDataProvider(),
            onRemoteValue = {},
            onUpdateField = { id -> handleFieldError(id) }
        )
    }

    private fun loadScreen() {
        lifecycleScope.launch {

            val screenDTO: SBSScreenViewDTO? = LowCodeController.getScreen(
                defaultScreenResourceId = R.raw.configuration,
                screenName = stageName,
                context = this@SBSAddressPickerLocationConfirmationActivity,
                packageType = packageName
            )


            // With no configuration nothing is drawn and no listeners are attached, so loading and
            // place-details results are never shown.
            if (screenDTO != null) {
                renderScreen(screenDTO)
                // Listeners attach only after the fields exist, so setFormValues has fields to
                // fill.
                setListeners()
            }
        }
    }

    private fun renderScreen(screenContent: SBSScreenViewDTO?) {
        screenContent?.header?.let { setHeader(it) }
        val dataProvider = dataProvider
        val factory = SBSFoundationViewModelFactory(
            context = this,
            screenDataProvider = dataProvider,
            packageName = packageName
        )
        //Bind form fields
        screenContent?.contents?.let {
            //Remove fields
            blurContainer?.removeAllViews()
            // Each form view is preceded by a big spacer, so the first field also gets space above
            // it.
            factory.createViews(it).forEach { input ->
                addToContent(createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.BIG))
                addToContent(input)
            }
        }

        // Render the bottom elements
        val bottomDataProvider :AddressPickerDataProvider=
            AddressPickerDataProvider(
                objDataProvider = AddressPickerObjectDataProvider(),
                onRemoteValue = {it->
                    if(it==getString(R.string.confirm_address)){
                        // This is the form's provider from renderScreen, not bottomDataProvider. A null
                        // result from collectFormValues(true) returns early, so the activity stays
                        // open.
                        val values = dataProvider.collectFormValues(true)?:return@AddressPickerDataProvider
                        val intent=Intent()
                        intent.putExtra("address_response_key",values.toString())
                        // The caller gets result code 1006, with the collected values as a JSON
                        // string under address_response_key.
                        setResult(1006,intent)
                        finish()

                    }
                }
            )
        // A separate factory lets the bottom buttons report to bottomDataProvider, which acts only
        // on the value equal to the localized confirm_address string and ignores any other.
        val bottomFactory = SBSFoundationViewModelFactory(
            context = this,
            screenDataProvider = bottomDataProvider,
            packageName = packageName
        )
        screenContent?.bottomElements?.let {
            bottomLayout?.removeAllViews()
            // Each bottom view is followed by a default-size spacer.
            bottomFactory.createViews(it).forEach { input ->
                bottomLayout?.addView(input)
                bottomLayout?.addView(createSpace())
            }
        }
    }

    private fun handleFieldError(key: String) {
        // Only the country field gets the localized invalid_input message; every other key gets an
        // empty string.
        val error =
            if (key == "country") LocalizationUtils.getLocalizedString(packageName, "invalid_input") else ""
        dataProvider.showFieldError(key, error)
    }

    private fun onHeaderMenuItemClicked(action: SBSMenuAction) {
        // Only open_settings is handled; any other menu identifier does nothing.
        if (action.identifier == "open_settings") {
            startActivity(FoundationRoutingActionIntent(packageName).getIntent(this, "profile_screen"))
        }
    }

    private fun setHeader(headerDTO: SBSHeaderElementDTO) {
        // With no header view the header DTO is not applied at all.
        header?.let {
            val headerModel =
                HeaderModel(packageName, it, this, headerDTO, dataProvider.getObjDataProvider())
            headerModel.bind()
            setupHeader()
            val closeIconDesc = getString(R.string.nav_icon_content_description)
            it.setNavIconContentDescription(closeIconDesc)
            // The menu is cleared before populating, so any items already on the toolbar are
            // removed before the configured ones are added.
            it.toolbarMenu.clear()
            headerModel.populateMenu(true, ::onHeaderMenuItemClicked)
        }
    }


    private fun setListeners() {

        addressViewModel.loading.observe(this) {
            // `!!` throws if loading ever emits null.
            setLoadingVisible(it!!)
        }


        addressViewModel.addressFound.observe(
            this,
            EventObserver { placeDetails: JSONObject? ->
                placeDetails?.let { address ->
                    dataProvider.setFormValues(address)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the packageName extra is missing or has another type.
        packageName = intent.getSerializableExtra("packageName") as LowCodeController.PACKAGE
        loadScreen()

        // Without an address id no lookup is started, and the form keeps whatever the screen
        // configuration rendered.
        val addressId = intent.getStringExtra("address_id")?:return
        // A missing description is passed on as an empty string.
        val description = intent.getStringExtra("address_desc")?:""
      addressViewModel.getPlaceDetails(addressId,description)
    }

    override fun onResume() {
        super.onResume()
        // Hides the loading indicator on every resume, including on return from the profile
        // screen.
        setLoadingVisible(false)
    }
}
