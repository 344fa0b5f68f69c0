/*
 * Runs the address-information onboarding stage by linking a view model, built from
 * service-locator use cases, to an AddressInfoDataProvider that draws and collects the address
 * forms. onCreate builds the provider for the view model's current stage, binds the view model's
 * LiveData and then starts the view model with that provider. On continue, handleAction saves
 * either the collected form values or the document list for the selected address type into the
 * provider's addressesJson. It then moves on to the next address or document-upload screen, or
 * submits the stage when none is left. Attributes and stored customer data flow the other way,
 * into the provider's form values.
 */
package com.lornedor.onboarding.ui.addressInfo

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.common.EventObserver
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.AddressInfoDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import com.lornedor.onboarding.utils.findNavControllerSafely
import org.json.JSONObject
import unnamed.SBSDocument

internal class SBSOnboardingAddressInfoActivity : SBSOnboardingMultiScreenBaseActivity() {
    override val layoutResId: Int
        get() = R.layout.activity_sbs_onboarding_address_info

    override fun getMaxFileSize() = viewModel.customerId ?: super.getMaxFileSize()

    /**
     * The factory lambda runs only when the view model is first created in this activity's store,
     * so applicationContext is available by then; each dependency comes from a separate
     * SBSOnboardingServiceLocator instance.
     */
    private val viewModel: SBSOnboardingAddressInfoViewModel by viewModels {
        SBSOnboardingAddressInfoViewModelFactory(
            SBSOnboardingServiceLocator(applicationContext).getAccessToken(),
            SBSOnboardingServiceLocator(applicationContext).getUserInfo(),
            SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows(),
            SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO(),
            SBSOnboardingServiceLocator(applicationContext).createCustomer(),
            SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm(),
            SBSOnboardingServiceLocator(applicationContext).fetchCustomFields(),
            SBSOnboardingServiceLocator(applicationContext).getStageConfig(),
            SBSOnboardingServiceLocator(applicationContext).getCustomer(),
            SBSOnboardingServiceLocator(applicationContext).getCustomerStageData(),
            SBSOnboardingServiceLocator(applicationContext).submitStageData(),
            SBSOnboardingServiceLocator(applicationContext).cancelStage(),
            SBSOnboardingServiceLocator(applicationContext).uploadDocument(),
            SBSOnboardingServiceLocator(applicationContext).deleteCustomerDocument(),
        )
    }

    // region: init

    override fun trackEvent(screenName: String) {
        // A screen name made of the process type, an underscore and the current stage name is
        // dropped; every other name goes to the base tracker.
        if (screenName == "${Onboarding.processType}_${viewModel.currentStageName}")
            return

        super.trackEvent(screenName)
    }

    override fun onStageChanged(stageName: String) {
        // For any other stage the name passes through unchanged; for the current stage the base
        // receives the address-type form instead, so type "home" is reported as "home_address",
        // and nothing is reported when the provider has no address type.
        if (stageName != viewModel.currentStageName)
            super.onStageChanged(stageName)
        else {
            (dataProvider as? AddressInfoDataProvider)?.getAddressType()?.let {
                super.onStageChanged(it + "_address")
            }
        }
    }

    fun handleDirectoryOperation() {
        viewModel.deleteDirectory(viewModel.getImagesDirectory(this))
    }

    fun setupDataProvider(stageName: String) {
        // documentEnabledData is both written by the upload-count callback and handed to the
        // provider as the top-button observer. The button is enabled once the count reaches the
        // document screen's fileIconRes value, and is always enabled when another fragment is
        // shown.
        updateDataProvider(
            AddressInfoDataProvider(
                _context = this,
                _stageName = stageName,
                errorObserver = MutableLiveData(),
                action = { (it as? String)?.let(::onActionSelected) },
                checkBoxTextAction = null,
                documentPickerItemClickObserver = ::onDocumentPickerItemClicked,
                uploadedDocumentCount = { count ->
                    documentEnabledData.value =
                        (fragment as? SBSAddressProofDocumentScreen)?.fileIconRes
                            ?.let { count >= it.toInt() } ?: true
                },
                topButtonEnableObserver = documentEnabledData
            )
        )

        // Saved customer data arrives as a JSON string extra; org.json throws JSONException if it
        // is not a valid object.
        intent.getStringExtra("customer_data")
            ?.let { dataProvider.applyCustomerData(JSONObject(it)) }
    }

    override fun applyAttributes(attributes: HashMap<String, Any?>) {
        // Gson writes the nested address maps as JSON objects, so the getJSONObject calls in
        // putCustomFields find the key they need. The three calls then overwrite the raw
        // custom-field values with resolved ones before the form is filled.
        val jsonAttributes = JSONObject(Gson().toJson(attributes))

        putCustomFields(attributes, jsonAttributes, "residential")
        putCustomFields(attributes, jsonAttributes, "home")
        putCustomFields(attributes, jsonAttributes, "office")

        getDataProviderOrNull()?.setFormValues(jsonAttributes)
    }

    override fun applyCustomerFieldData() {
        // Nothing is applied when the provider is missing, is another type, or has no
        // addressesJson. An empty object falls back to the base customer data, and a non-empty one
        // replaces the form values with the stored addresses.
        val addressesJson = (getDataProviderOrNull() as? AddressInfoDataProvider)?.addressesJson ?: return
        if (addressesJson.length() == 0) {
            super.applyCustomerFieldData()
        } else {
            getDataProviderOrNull()?.setFormValues(addressesJson)
        }
    }

    private fun putCustomFields(
        attributes: HashMap<String, Any?>,
        jsonAttributes: JSONObject,
        addressType: String,
    ) {
        (attributes[addressType] as? HashMap<*, *>)?.forEach { (key, value) ->
            if (key.toString().contains("custom_field")) {
                jsonAttributes.getJSONObject(addressType).put(
                    key.toString(),
                    resolveFieldValue(key.toString(), value.toString())
                )
            }
        }
    }

    // endregion

    // region: lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        header = findViewById<SBSHeader>(R.id.sbs_header)
        // The provider must exist before bindViewModel and start, since start receives
        // dataProvider directly.
        setupDataProvider(viewModel.currentStageName)

        bindViewModel(viewModel)

        viewModel.start(dataProvider, viewModel.currentStageName, -1)
    }

    // endregion

    // region: interaction

    override fun onActionSelected(identifier: String) {
        // After resubmitting, "try_again" still falls through to the dispatch below.
        if (identifier == "try_again")
            viewModel.submitAddressStage(contentResolver)

        when {
            // During document upload every identifier goes to the fragment; otherwise only
            // "next-screen" and "continue" do.
            viewModel.isDocumentUploadType() ||
                identifier == "next-screen" ||
                identifier == "continue" ->
                fragment?.onAction(identifier)
            else -> super.onActionSelected(identifier)
        }
    }

    override fun handleAction(actionName: String, view: View?, extra: Any?) {
        if (actionName == "continue" || actionName == "next") {
            if (viewModel.isDocumentUploadType()) {
                val config =
                    (dataProvider as? AddressInfoDataProvider)?.addDocumentsInConfig(
                        identifier = viewModel.getSelectedAddressType(),
                        config = JSONObject()
                    )
                // The documents array is stored only when addDocumentsInConfig left an array under
                // the selected type's key, and only inside an existing entry for the document type
                // key.
                if (config?.optJSONArray(viewModel.getSelectedAddressType()) != null)
                    (dataProvider as? AddressInfoDataProvider)?.let {
                        it.addressesJson?.optJSONObject(viewModel.getDocumentTypeKey())
                            ?.put(
                                "documents",
                                config.optJSONArray(viewModel.getSelectedAddressType())
                            )
                    }
            } else {
                (dataProvider as? AddressInfoDataProvider)?.let {
                    // If collectFormValues yields null, the `return` leaves handleAction entirely,
                    // so no stage change, navigation or submit happens.
                    it.addressesJson?.put(
                        viewModel.getSelectedAddressType(),
                        (dataProvider as? AddressInfoDataProvider)?.collectFormValues() ?: return
                    )
                }
            }

            onStageChanged(viewModel.getSelectedAddressType() + "_address")

            // The fallback type decides the next step: document-upload types open the
            // proof-of-address screen, any other type opens its address form, and null submits the
            // stage.
            viewModel.getFallbackAddressType()?.also { nextAddress ->
                when (nextAddress) {
                    SBSAddressType.RESIDENTIAL_DOCUMENT_UPLOAD,
                    SBSAddressType.HOME_DOCUMENT_UPLOAD,
                    SBSAddressType.OFFICE_DOCUMENT_UPLOAD,
                    -> {
                        view?.navigateToScreen(nextAddress.value)
                    }

                    else -> {
                        view?.navigateToAddressType(nextAddress)
                    }
                }
            } ?: run {
                // No further address to fill in: submit the stage
                viewModel.submitAddressStage(contentResolver)
            }
        } else {
            super.onActionSelected(actionName)
        }
    }

    /**
     * The navigation action must start from the fragment shown, so the address form uses its self
     * action while the document-upload fragment uses its action back to address details.
     */
    private fun View.navigateToAddressType(nextAddress: SBSAddressType) {
        if (fragment is SBSAddressInfoFragment) {
            findNavControllerSafely()?.navigate(
                SBSAddressInfoFragmentDirections.actionSBSAddressFragmentSelf(nextAddress.value)
            )
        } else {
            SBSOnboardingAddressProofDocUploadFragmentDirections.actionProofOfAddToAddressDetails(nextAddress.value)
                .let {
                    findNavControllerSafely()?.navigate(it)
                }
        }
    }

    private fun View.navigateToScreen(screen: String) {
        // This action starts from the address-details destination, which is the screen shown when
        // a document-upload type is chosen after a form.
        SBSAddressInfoFragmentDirections.actionAddressDetailsToProofOfAddress(screen).let {
            findNavControllerSafely()?.navigate(it)
        }
    }

    /**
     * Property initialisers run when the activity is constructed, before onCreate, so this exists
     * when setupDataProvider captures it.
     */
    private val documentEnabledData = MutableLiveData<Boolean>()

    override fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        if (toViewModel is SBSOnboardingAddressInfoViewModel) {
            with(toViewModel) {
                stageTitleLiveData.observe(this@SBSOnboardingAddressInfoActivity, EventObserver<String> {
                    setStageTitle(it)
                })
                submitSuccessLiveData.observe(this@SBSOnboardingAddressInfoActivity, EventObserver<Boolean> {
                    if (it) {
                        showFileUploadError()
                    }
                })
            }
        }
        // The address-specific observers are registered before the base class binds its shared
        // LiveData.
        super.bindViewModel(toViewModel)
    }

    override fun onDocumentChanged(oldDocument: SBSDocument?, newDocument: SBSDocument?) {
        // A document without an id has nothing to delete on the server. Otherwise the old one is
        // deleted through the API without a callback, and the selection is cleared.
        if (oldDocument?.documentId == null)
            return

        performDocumentDelete(isDeleteApiNeeded = true, isCallbackRequired = false)
        selectedDocument = null
    }

    // endregion
}
