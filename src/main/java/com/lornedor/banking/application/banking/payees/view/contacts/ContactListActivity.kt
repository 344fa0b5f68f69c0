/*
 * Shows the device's contacts on a screen whose layout comes from a low-code definition, then
 * routes a tapped contact either to payee details or to a screen for picking one of its contact
 * options. `onCreate` reads the payment type id, the payment type and the source account from the
 * intent extras, and these values are forwarded to every screen opened from here. On each
 * `onResume`, the READ_CONTACTS permission is checked, contacts are fetched through the view
 * model, and the screen definition is loaded. The first loaded definition registers an observer on
 * the view model's contacts, and every new contacts list rebuilds the screen's views from that
 * same definition.
 */
package com.lornedor.banking.application.banking.payees.view.contacts

import android.Manifest
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.PermissionUtils
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.payees.controller.SelectContactScreenDataProvider
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpacer
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import java.io.Serializable
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactListActivity : MainActivity() {
    private val viewModel: ContactListViewModel by viewModel()
    private var account: Account? = null
    private var paymentTypeId: String = ""
    private var paymentType: String = ""
    /**
     * Guards against registering the contacts observer more than once, because `loadContent` runs
     * on every resume.
     */
    private var dataLoaded = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no extras, the ids keep their "" defaults and `account` stays null, and
        // these values are still forwarded as they are.
        intent?.extras?.let {
            paymentTypeId = it.getString("key_payment_type_id", "")
            paymentType = it.getString("key_payment_type", "")
            account = it.getSerializable("key_account_from") as Account?
        }
    }

    /**
     * Opens the "add_payee" route with the same three extras this activity received. If no route
     * is found, it only logs a message.
     */
    private fun startAddPayee() {
        val intent = RoutingActionIntent.getIntent(
            this,
            "add_payee"
        )
        if (intent != null) {
            intent.putExtra("key_payment_type_id", paymentTypeId)
            intent.putExtra("key_payment_type", paymentType)
            intent.putExtra("key_account_from", account)
            startActivity(intent)
        } else {
            SBSLogger.debug(
                "ContactListActivityTag",
                "startButtonAction(): no intent found for the action add_payee"
            )
        }
    }

    /**
     * The factory wires the contact rows to the tap handler, the refresh callback and the manual
     * add payee callback. Content and bottom containers are cleared before views are added, so
     * each emission of the contacts list replaces the views instead of adding copies.
     */
    private fun initUIContactList(
        allContacts: ArrayList<String>,
        screenData: SBSScreenViewDTO?
    ) {
        val viewModelFactory = BankingViewModelFactory(
            this,
            SelectContactScreenDataProvider(
                allContacts,
                onContactItemTapped(),
                ::refreshView,
                ::manualAddPayeeButton
            )
        )
        header?.apply {
          screenData?.header?.let {
              HeaderModel(LowCodeController.PACKAGE.BANKING, this, context, it).render()
              setupHeader()
          }
        }

        screenData?.contents?.let { listItems ->
            blurContainer?.removeAllViews()
            viewModelFactory.createViews(listItems).forEach { view ->
                ThemeConfig.dividerColor?.let {
                    setContentBackground(it)
                }
                // Each content view gets the list item padding on the left, top and right, with
                // zero at the bottom, and is followed by a spacer.
                view.setPadding(resources.getDimension(R.dimen.banking_list_item_padding).toInt(), resources.getDimension(R.dimen.banking_list_item_padding).toInt(), resources.getDimension(R.dimen.banking_list_item_padding).toInt(), 0)
                view.tag = 1
                addToContent(view)
                addToContent(createSpacer())
            }
        }

        screenData?.bottomElements?.let { listItems ->
            bottomLayout?.removeAllViews()
            viewModelFactory.createViews(listItems).forEach { view -> addBottomView(view) }
        }

        // Hides the loading indicator that `loadContent` turned on.
        setLoadingVisible(false)
    }

    override fun onResume() {
        super.onResume()
        // The permission is checked on every resume, so revoking it while the app is in the
        // background closes this screen the next time it returns.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            SBSLogger.debug("ContactListActivityTag", "Read Contact Permission not granted.")
            finish()
            return
        }

        viewModel.fetchLocalContacts(contentResolver)
        loadContent()
    }

    private fun loadContent() {
        setLoadingVisible(true)

        lifecycleScope.launch {
            BankingLowcodeHelper.loadScreen(
                R.raw.banking_contact_list,
                "contact_list",
                this@ContactListActivity
            )?.apply {
                // A null screen definition skips this block, so no observer is registered on that
                // attempt.
                if (!dataLoaded) {
                    dataLoaded = true
                    setupContactObservers(this)
                }
            }
        }
    }

    /**
     * Passed to the data provider as its refresh callback, so a refresh closes this screen.
     */
    private fun refreshView() = finish()

    private fun manualAddPayeeButton(action: String) {
        // Only the manual add payee action name opens the add payee flow; any other action is
        // ignored.
        if (action == RoutingActionIntent.ACTION.MANUAL_ADD_PAYEE.actionName) {
            startAddPayee()
        }
    }

    private fun onContactItemTapped(): (contactName: String, position: Int) -> Unit {
        // The row footer string is used as the contact id, and the position is ignored. A null id
        // gives a null contact, which is still passed to `buildContactMaps`.
        return { rowFooter, _ ->

            val contactId: String? = rowFooter
            val contact = if (contactId != null) {
                viewModel.loadContact(contactId, contentResolver)
            } else null

            var phoneList = viewModel.buildContactMaps(contact)
            // With exactly one map, for example a contact with a single phone number, the first
            // key and value of that map go straight to payee details. A list with zero entries or
            // more than one entry goes to the contact option screen instead.
            if (phoneList.size == 1) {
                val actionType = RoutingActionIntent.ACTION.PAYEE_DETAILS
                val intent =
                    RoutingActionIntent.getIntent(
                        this@ContactListActivity,
                        actionType.actionName
                    )
                if (intent != null) {
                    intent.putExtra("from", "Contact Screen")
                    intent.putExtra("key_payment_type_id", paymentTypeId)
                    intent.putExtra("key_contact_name", contact?.name)
                    intent.putExtra(
                        "key_selected_contact_info_key",
                        phoneList.first().keys.first()
                    )
                    intent.putExtra(
                        "key_selected_contact_info_value",
                        phoneList.first().values.first()
                    )
                    startActivity(intent)
                } else {
                    SBSLogger.debug(
                        "SelectContactOptionActivityTag",
                        "startButtonAction(): no intent found for the action ${actionType.actionName}"
                    )
                }
            } else {
                val actionType = RoutingActionIntent.ACTION.CONTACT_OPTION
                val intent = RoutingActionIntent.buildIntentForAction(this@ContactListActivity, actionType)
                if (intent != null) {
                    // Sends the whole list of maps so the next screen can offer each option. The
                    // cast requires the list's runtime type to be `Serializable`.
                    intent.putExtra(
                        "key_email_address_phone_number_list",
                        phoneList as Serializable
                    )
                    intent.putExtra("key_contact_name", contact?.name)
                    intent.putExtra("key_payment_type_id", paymentTypeId)
                    intent.putExtra("key_account_from", account)
                    startActivity(intent)
                } else {
                    SBSLogger.debug(
                        "ContactListActivityTag",
                        "startButtonAction(): no intent found for the action $actionType"
                    )
                }
            }
        }
    }

    private fun setupContactObservers(screenData: SBSScreenViewDTO) {
        // The observer is tied to this activity's lifecycle, and each new list is copied into an
        // `ArrayList` for the data provider.
        viewModel.contacts.observe(this) { contactsList ->
            initUIContactList(ArrayList(contactsList), screenData)
        }
    }
}
