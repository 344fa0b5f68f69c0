/*
 * Shows a low-code screen where the user picks one of a contact's e-mail addresses or phone
 * numbers before adding the contact as a payee. onCreate copies the launch extras into
 * SelectContactOptionViewModel. loadContent then fetches the screen definition in a coroutine, and
 * initUI renders it through BankingViewModelFactory. Option taps write the chosen key and value
 * back into the view model. The add_payee action reads that state and either redraws the screen or
 * opens payee details.
 */
package com.lornedor.banking.application.banking.payees.view.contacts

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.contacts.ContactOptionSelectionDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * [SelectContactOptionActivity] class used to display a list of options regarding payee information.
 */
class SelectContactOptionActivity : MainActivity() {

    /**
     * Copied from the view model in addPayee and handed to buildInfoPanelErrors on every
     * loadContent, so it decides which info panels the next render requests; it starts false.
     */
    private var noOptionSelected: Boolean = false

    /**
     * Read from the launch extras, empty when absent, and forwarded unchanged to the payee details
     * screen.
     */
    private var paymentTypeId: String = ""

    /**
     * Resolved lazily through Koin; its contactData holds the selection that the provider callback
     * writes and addPayee reads.
     */
    private val viewModel by viewModel<SelectContactOptionViewModel>()

    /**
     * onCreate initializes the activity and retrieves content.
     *
     * @param savedInstanceState Bundle saved instance state
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let { bundle ->
            val returnedEmailPhoneNumberList =
                (bundle.getSerializable("key_email_address_phone_number_list") as? List<*>)
                    ?: listOf<Any>()
            // resolveSingleContactKey runs first and may itself clear noOptionSelected: one
            // non-empty map preselects that map's first key, otherwise the key is set to the empty
            // string.
            viewModel.updateData(
                emailPhoneNumberList = returnedEmailPhoneNumberList,
                contactName = bundle.getString("key_contact_name"),
                selectedContactInfoKey = viewModel.resolveSingleContactKey(returnedEmailPhoneNumberList)
            )
            paymentTypeId =
                bundle.getString("key_payment_type_id", "")
        }
        loadContent()
    }

    /**
     * Handles the "add_payee" action: reloads the screen and, when an option is selected,
     * opens the payee details screen.
     *
     * @param action String action triggered from the screen.
     */
    private fun addPayee(action: String) {
        // Other action strings are ignored.
        if ("add_payee" == action) {
            // With nothing chosen, the screen is rebuilt with the flag set and no navigation
            // happens.
            if (viewModel.contactData.noOptionSelected) {
                noOptionSelected = true
                loadContent()
                return
            } else {
                noOptionSelected = false
                // A valid selection also reloads the screen, and navigation follows without
                // waiting for that coroutine.
                this@SelectContactOptionActivity.loadContent()
            }
            val payeeDetailsAction = RoutingActionIntent.ACTION.PAYEE_DETAILS
            val payeeDetailsIntent = RoutingActionIntent.getIntent(this, payeeDetailsAction.actionName)
            // When getIntent returns null the error is logged and no screen is started.
            if (payeeDetailsIntent != null) {
                payeeDetailsIntent.putExtra("key_payment_type_id", paymentTypeId)
                payeeDetailsIntent.putExtra("from", "Contact Screen")
                // toString on a null contact name sends the text "null" rather than omitting the
                // extra.
                payeeDetailsIntent.putExtra("key_contact_name", viewModel.contactData.contactName.toString())
                payeeDetailsIntent.putExtra(
                    "key_selected_contact_info_key",
                    viewModel.contactData.selectedContactInfoKey
                )
                payeeDetailsIntent.putExtra(
                    "key_selected_contact_info_value",
                    viewModel.contactData.selectedContactInfoValue
                )
                startActivity(payeeDetailsIntent)
            } else {
                SBSLogger.error(
                    "SelectContactOptionActivityTag",
                    "startButtonAction(): no intent found for the action " + payeeDetailsAction.actionName
                )
            }
        }
    }

    /**
     * Initializes the UI elements using LowCodeController.
     *
     * @param emailPhoneNumberList List of the contact's e-mail addresses and phone numbers.
     * @param screenContentView SBSScreenViewDTO screen view data transfer object.
     *
     */
    private fun initUI(
        emailPhoneNumberList: List<*>,
        screenContentView: SBSScreenViewDTO?
    ) {
        setLoadingVisible(false)

        // The provider receives the list as maps of key to value strings, a selection callback, a
        // fresh LiveData, addPayee as action handler, and the name and preselected key.
        val bankingViewModelFactory = BankingViewModelFactory(
            this,
            ContactOptionSelectionDataProvider(
                emailPhoneNumberList as List<HashMap<String, String>>,
                { value ->
                    val selectedValue = value as? ContactOptionSelectionDataProvider.ContactSelectionDetails
                    // Values of other types are ignored; a valid selection stores its key and
                    // value and clears noOptionSelected so the next add_payee navigates.
                    selectedValue?.let {
                        viewModel.updateData(
                            selectedContactInfoKey = it.getEmailOrMobileNumberKey(),
                            selectedContactInfoValue = it.getEmailOrMobileNumberValue(),
                            noOptionSelected = false
                        )
                    }
                },
                MutableLiveData<String>(),
                ::addPayee,
                viewModel.contactData.contactName,
                viewModel.contactData.selectedContactInfoKey
            )
        )

        header?.let { headerView ->
            setHeader(headerView)
            // The header is rendered only when the definition has one, and setupHeader runs after
            // that.
            screenContentView?.header?.let { headerRendered ->
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING,
                    headerView,
                    headerView.context,
                    headerRendered
                ).render()
                setupHeader()
            }
        }

        // Views are cleared first because each add_payee reloads the screen and would otherwise
        // stack duplicates; each content view is followed by a spacer.
        screenContentView?.contents?.let { contents ->
            blurContainer?.removeAllViews()
            bankingViewModelFactory.createViews(contents).forEach { view ->
                addContent(view)
                addContent(this.createSpace())
            }
        }

        screenContentView?.bottomElements?.let { bottomElements ->
            bottomLayout?.removeAllViews()
            bankingViewModelFactory.createViews(bottomElements).forEach { view ->
                addBottomView(view)
            }
        }

        setLoadingVisible(false)
    }

    /**
     * Loads the content for the screen.
     */
    private fun loadContent() {
        // Loading stays visible until initUI finishes or the screen definition comes back null.
        setLoadingVisible(true)

        // load data
        lifecycleScope.launch {
            // Panels are built from the current noOptionSelected flag, so each reload can request
            // different ones.
            val screenContentView = BankingLowcodeHelper.loadScreen(
                R.raw.banking_select_contact_option,
                RoutingActionIntent.ACTION.CONTACT_OPTION.actionName,
                this@SelectContactOptionActivity,
                viewModel.buildInfoPanelErrors(noOptionSelected)
            )
            screenContentView?.let {
                initUI(
                    viewModel.contactData.emailPhoneNumberList ?: listOf<Any>(),
                    it
                )
            } ?: setLoadingVisible(false)
        }
    }

    /**
     * Companion object for SelectContactOptionActivity
     */
    companion object {}
}
