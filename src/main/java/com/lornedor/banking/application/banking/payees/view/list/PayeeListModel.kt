/*
 * Builds a low-code payee list view from a design element DTO and the screen's data provider. The
 * init block parses the props JSON and checks the provider against three provider types, each
 * filling the beneficiary list, the tap callback and the mode flags. createView then picks a
 * layout from those flags: search mode gets a hidden not-found panel above the list, other modes
 * get a title, hidden no-results texts, a space, a divider and the list, and an empty list gets an
 * information panel instead. Rows are made by matching each beneficiary's contact type to a DTO
 * mapping, and the created views are kept in public properties.
 */
package com.lornedor.banking.application.banking.payees.view.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions.contactType
import com.lornedor.banking.core.banking.payees.controller.PayeeDetailsDataProvider
import com.lornedor.banking.core.banking.payees.controller.PayeeListScreenDataProvider
import com.lornedor.banking.core.banking.payees.controller.SearchPayeeDataProvider
import com.lornedor.banking.core.banking.payees.controller.SelectPayeeByPaymentTypeScreenDataProvider
import com.lornedor.banking.core.banking.payees.entities.lowcode.PayeeListProps
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace

/**
 * Model for the Payee List
 */

open class PayeeListModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Parsed once in init and read by every create method and by panelTitle.
     */
    private val props: PayeeListProps
    /**
     * Filled in init or replaced by updateRows; it must be assigned before createView or
     * getPayeeRows run, or the lateinit access throws.
     */
    private lateinit var beneficiaryList: List<Beneficiary>
    /**
     * Handed to PayeesListAdapter, which calls it with the tapped row's beneficiary.
     */
    private lateinit var listener: Function1<Beneficiary, Unit>

    private lateinit var addAccountListener: Function0<Unit>
    /**
     * Together with isPaymentEnabled this picks the empty-panel title, and on its own it hides the
     * add-account button.
     */
    private var isPaymentRestricted: Boolean = false
    private var isPaymentEnabled: Boolean = false
    /**
     * True when the provider reports a non-null manageAccount, which also hides the add-account
     * button.
     */
    private var hasSelectedAccount: Boolean = false
    private var isSelectionMode: Boolean = false
    /**
     * Switches createView to the search layout; only SearchPayeeDataProvider sets it.
     */
    private var isSearchMode: Boolean = false

    /**
     * These views are assigned as a side effect of the create methods, so reading them before
     * createView builds the matching branch throws.
     */
    lateinit var payeeList: RecyclerView
    lateinit var payeeListTitle: SBSTextView
    lateinit var payeeListNoResultsTitle: SBSTextView
    lateinit var payeeListNoResultsSubtitle: SBSTextView
    lateinit var payeesNotFoundPanel: View

    /**
     * Stays null when the search layout or the empty-list panel is built, because only the
     * non-search list branch creates a divider.
     */
    private var divider: SBSDivider? = null
    /**
     * Supplies the disabled color used for the divider.
     */
    private val component: SBSComponent = SBSComponentImp(context.resources, context, true)

    var contentView: View? = null
        private set

    /**
     * The three checks are separate ifs, not else-ifs, so a provider matching more than one type
     * has its fields overwritten by the later blocks.
     */
    init {
        props = Gson().fromJson(dto.props, PayeeListProps::class.java)
        if (data is PayeeListScreenDataProvider) {
            // A null beneficiaries value leaves beneficiaryList unassigned here, unlike the
            // selection provider below, which falls back to an empty list.
            data.beneficiaries?.let {
                beneficiaryList = it
            }
            listener = data.payeeAction
            hasSelectedAccount = data.manageAccount != null
            isPaymentRestricted = data.isSupportsAddPayeeOrInternalTransfer
            isPaymentEnabled = data.isSupportsAddPayee
            addAccountListener = data.onTapAddAccount
        }
        if (data is SelectPayeeByPaymentTypeScreenDataProvider) {
            data.beneficiaryList?.let {
                // filterIsInstance keeps only Beneficiary elements, so entries of any other type
                // are dropped without error.
                beneficiaryList = it.filterIsInstance<Beneficiary>()
            } ?: run {
                beneficiaryList = listOf()
            }
            listener = { data.onPayeeSelected(it) }
            isPaymentRestricted = data.supportsAddPayeeOrInternalTransfer
            isSelectionMode = data.isPayeeSelectionEnabled()
            // Forced true, so when supportsAddPayeeOrInternalTransfer is true the empty panel uses
            // payeeListEmptyTitle.
            isPaymentEnabled = true
        }
        if (data is SearchPayeeDataProvider) {
            data.beneficiaries?.let {
                beneficiaryList = it
            }
            listener = data.listener
            // No other flag is set here, so an empty search result shows the panel with
            // payeeListUnavailableTitle and, unless addAccountListener was set by another branch,
            // no button.
            isSearchMode = true
        }
    }

    override fun createView(): View {
        val linearLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            // An empty list skips all list views and shows only the information panel followed by
            // a default-size space.
            if (beneficiaryList.isNotEmpty()) {
                if (isSearchMode) {
                    // The not-found panel is added hidden above the list, so the list keeps its
                    // place whether or not the panel is shown.
                    addView(createNotFoundPanel())
                    addView(createPayeeList())
                } else {
                    addView(createTitle())
                    addView(createNoResultsTitle())
                    addView(createNoResultsSubtitle())
                    // A tiny space sits between the hidden no-results texts and the divider.
                    addView(context.createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.TINY))
                    addView(createDivider())
                    addView(createPayeeList())
                }
            } else {
                addView(createAddAccountPanel())
                addView(context.createSpace())
            }

        }
        linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return linearLayout
    }

    private fun createTitle(): SBSTextView = SBSTextView(context, null).apply {
        text = BankingLowcodeHelper.localizeText(props.payeeListTitle.orEmpty())
        setSBSTextColor(SBSColorMapper.getColor(props.itemTemplate.payeeListTitle?.color))
        setStyle(props.itemTemplate.payeeListTitle?.typography)
        setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(props.itemTemplate.payeeListTitle?.alignment))
        payeeListTitle = this
    }

    private fun createNoResultsTitle(): SBSTextView = SBSTextView(context, null).apply {
        text = BankingLowcodeHelper.localizeText(props.payeeListNoResultsTitle)
        // Starts hidden; the public payeeListNoResultsTitle reference lets it be shown from
        // outside this class.
        visibility = View.GONE
        setStyle(SBSTextView.SBSTextViewStyle.BODY_BOLD.label)
        setTextAlignment(SBSTextView.SBSTextViewAlignment.CENTER)
        payeeListNoResultsTitle = this
    }

    private fun createNoResultsSubtitle(): SBSTextView = SBSTextView(context, null).apply {
        text = BankingLowcodeHelper.localizeText(props.payeeListNoResultsSubtitle ?: "")
        visibility = View.GONE
        setStyle(SBSTextView.SBSTextViewStyle.BODY_REGULAR.label)
        setTextAlignment(SBSTextView.SBSTextViewAlignment.CENTER)
        payeeListNoResultsSubtitle = this

    }

    private fun createDivider(): SBSDivider = SBSDivider(context, null).apply {
        setDividerColor(component.disabledColor)
        divider = this
    }

    /**
     * Rows are built from the current beneficiaryList at this moment, and the adapter reads both
     * lists by the same position.
     */
    private fun createPayeeList() = RecyclerView(context).apply {
        adapter = PayeesListAdapter(beneficiaryList, getPayeeRows(), props.itemTemplate, listener)
        layoutManager = LinearLayoutManager(context)
        // Nested scrolling is off and the height wraps its content, so the list is sized by its
        // rows inside the vertical LinearLayout.
        isNestedScrollingEnabled = false
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        payeeList = this
        UniqueLocatorUtils.setContentDescriptionFromResource(payeeList, R.string.banking_payee_list_locator)
    }

    /**
     * Example: restricted and enabled gives payeeListEmptyTitle, restricted only gives the
     * add-payee-unavailable title, and not restricted gives payeeListUnavailableTitle whatever
     * isPaymentEnabled is; a null prop falls back to the given localization key.
     */
    private val panelTitle: String
        get() = if (isPaymentRestricted && isPaymentEnabled) {
            BankingLowcodeHelper.localizeText(props.payeeListEmptyTitle)
        } else if (isPaymentRestricted) {
            BankingLowcodeHelper.localizeText(props.payeeListAddPayeeUnavailableTitle ?: "payments_unavailable_title")
        } else {
            BankingLowcodeHelper.localizeText(props.payeeListUnavailableTitle ?: "payments_unavailable_title")
        }

    private fun createAddAccountPanel(): View = SBSInformationPanel(context).apply {
        // The button label is empty whenever payments are restricted, an account is already
        // selected or no add-account handler was given.
        configure(
            panelTitle,
            SBSInformationPanel.PanelType.INFORMATION,
            false,
            if (isPaymentRestricted || hasSelectedAccount || !::addAccountListener.isInitialized) "" else BankingLowcodeHelper.localizeText(
                props.payeeListAddAccountTitle ?: "accounts_management_add_account"
            )
        )
        setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
        // This uses the same condition as the label above, so a button with text always has a
        // handler. addAccountListener is assigned only for PayeeListScreenDataProvider: other
        // providers get no button.
        if (!isPaymentRestricted && !hasSelectedAccount && ::addAccountListener.isInitialized) {
            setButtonOnClickListener {
                addAccountListener.invoke()
            }
        }
    }


    /**
     * Built hidden and stored in payeesNotFoundPanel so the search screen can show it when nothing
     * matches.
     */
    private fun createNotFoundPanel(): View = SBSInformationPanel(context).apply {
        configure(BankingLowcodeHelper.localizeText(props.payeeListNoResultsTitle), SBSInformationPanel.PanelType.INFORMATION)
        setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
        payeesNotFoundPanel = this
        payeesNotFoundPanel.visibility = View.GONE
    }


    /**
     * Replaces the list and returns fresh rows, but leaves alone the adapter made in
     * createPayeeList, which keeps the lists it was given.
     */
    fun updateRows(beneficiaryList: List<Beneficiary>): List<PayeeListRow> {
        this.beneficiaryList = beneficiaryList
        return getPayeeRows()
    }

    /**
     * Each beneficiary adds one row per mapping whose type equals "payee_list_" plus its contact
     * type, so no match adds no row and two matches add two; rows follow beneficiary order, then
     * mapping order.
     */
    fun getPayeeRows(): List<PayeeListRow> {
        val rows = arrayListOf<PayeeListRow>()
        for (orderedBeneficiary in beneficiaryList) {
            dto.mappings?.forEach { mapping ->
                if (mapping.type == "payee_list_${orderedBeneficiary.contactType}") {
                    createRow(orderedBeneficiary, mapping)?.let {
                        rows.add(it)
                    }
                }
            }
        }
        return rows
    }

    /**
     * Wraps the beneficiary in a PayeeDetailsDataProvider under the banking package and resolves
     * the mapping's first field into the title and its second into the subtitle; a null mapping or
     * null fields pass null to resolveValue.
     */
    private fun createRow(beneficiary: Beneficiary, mapping: SBSMapping?): PayeeListRow? =
        DataProvider(LowCodeController.PACKAGE.BANKING, PayeeDetailsDataProvider(beneficiary)).run {
            PayeeListRow().apply {
                title = resolveValue(mapping?.fields?.get(0))
                subtitle = resolveValue(mapping?.fields?.get(1))
            }
        }

    companion object {}
}
