package com.lornedor.banking.application.banking.payees.view.search.exclude

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.coroutineScope
import androidx.paging.PagedList
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesListViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeViewModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.controller.SearchPayeeScreenDataProvider
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Classe que representa la vista de la búsqueda de payees de un beneficiario
 *
 * @constructor Crea una instancia de la clase PayeeSearchActivity
 */
class PayeeSearchActivity : MainActivity() {

    companion object {
        private const val KEY_ACCOUNT_FROM = "key_account_from"
        private const val KEY_ACCOUNT_LIST = "key_account_list"
        private const val KEY_PAYMENT_TYPE_ID = "key_payment_type_id"
        private const val KEY_FROM_FUTURE_TRANSFER_PAYMENTS = "key_from_future_transfer_payments"
    }

    private var accountFrom: Account? = null
    private var accountList: List<Account>? = null
    private var fromFutureTransferPayments: Boolean? = null
    private var paymentTypeId: String? = null
    private var screenView: SBSScreenViewDTO? = null
    private var beneficiariesPagedList: PagedList<Beneficiary>? = null

    private val beneficiariesViewModel: BeneficiariesListViewModel by viewModel()
    private val selectPayeeViewModel: SelectPayeeViewModel by viewModel()

    /**
     * Starts false: a new screen's paged list emits once when first observed, and that list is
     * shown; onBeneficiariesLoaded keeps it false after each shown list.
     */
    private var awaitingFirstLoad: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideAppBar()
        setContentPadding()
        readIntentExtras()
    }

    override fun onResume() {
        super.onResume()
        trackEvent("search_payee")
        beneficiariesViewModel.trackSearchPayeesEvent()
        // Runs on every resume, so coming back to this screen reloads the configuration and the
        // beneficiaries.
        loadContent()
    }

    private fun createDivider(context: Context): View {
        val divider = SBSDivider(context, null)

        // Set the divider hight using a resource value
        divider.setDividerHeight(context.resources.getDimensionPixelSize(R.dimen.banking_search_divider_height))

        // Set the divider color from the color mapper
        divider.setDividerColor(SBSColorMapper.getColor("black.black100"))
        divider.tag = 1
        return divider
    }

    private fun readIntentExtras() {
        intent?.extras?.also {
            // A missing extra or a value of the wrong type leaves the field null rather than
            // throwing.
            accountFrom = it.getSerializable(KEY_ACCOUNT_FROM) as? Account
            accountList = it.getSerializable(KEY_ACCOUNT_LIST) as? List<Account>
            paymentTypeId = it.getString(KEY_PAYMENT_TYPE_ID)
            fromFutureTransferPayments = it.getSerializable(KEY_FROM_FUTURE_TRANSFER_PAYMENTS) as? Boolean
        }
    }

    /**
     * Método que puebla la pantalla con el contenido
     *
     */
    private fun initUI() {
        // Stays null when either the account list or the paged list is missing; the filtering
        // below runs only when both are present.
        val payeesList = accountList?.let { accounts ->
            beneficiariesPagedList?.let { payees ->
                selectPayeeViewModel.filterBeneficiaries(accountFrom, accounts, beneficiariesViewModel.createPagedList(payees.snapshot())).let { beneficiaries ->
                    paymentTypeId?.let { id ->
                        beneficiaries.filter { it.attributes.paymentTypeId == id }
                    } ?: beneficiaries
                }
            }
        }

        // The provider receives payeesList even when it is null.
        val screenDataProvider = payeesList.let { payees ->
            SearchPayeeScreenDataProvider(
                payees,
                ::onItemTapped,
                ::refreshView,
                ::onCancelTapped
            )
        }

        val viewModelFactory = BankingViewModelFactory(this, screenDataProvider)

        applyBackgroundColor(SBSColorMapper.getColor("black.black50"))

        header?.let { screenHeader ->
            setHeader(screenHeader)

            screenView?.header?.let { headerConfiguration ->
                HeaderModel(LowCodeController.PACKAGE.BANKING, screenHeader, screenHeader.context, headerConfiguration)
                // The header style is changed only when the configuration has a header section.
                screenHeader.setHeaderStyle(SBSHeader.HeaderStyle.TOTALLY_WHITE)
            }
        }

        screenView?.contents?.let { contents ->
            blurContainer?.removeAllViews()
            viewModelFactory.createViews(contents).forEach { view ->
                view.setBackgroundColor(SBSColorMapper.getColor("white.white"))
                // Left, top and right padding use the same dimension, and the bottom stays 0 so
                // each view sits directly on the divider added after it.
                view.setPadding(resources.getDimension(R.dimen.banking_list_item_padding).toInt(), resources.getDimension(R.dimen.banking_list_item_padding).toInt(), resources.getDimension(R.dimen.banking_list_item_padding).toInt(), 0)
                view.tag = 1
                addBodyView(view)
                // Each view is followed by its own divider, so the last view also ends with one.
                addBodyView(createDivider(this))
            }
        }

        // Hide the bottom layout
        bottomLayout?.visibility = View.GONE
    }

    /**
     * Método que refrescar los payees de un beneficiario
     *
     */
    private fun refreshBeneficiaries() {
        // This invalidates the current data source so that the next list is loaded again rather
        // than reused.
        beneficiariesViewModel.invalidateDataSource()
    }

    /**
     * Método que carga el componente
     *
     */
    private fun loadContent() {
        setLoadingVisible(true)
        lifecycle.coroutineScope.launch {
            // If the screen configuration loads as null, nothing else runs here, so the loading
            // indicator set above stays visible and no list is observed.
            val configuration = BankingLowcodeHelper.loadScreen(R.raw.banking_search_payee, "search_payee", this@PayeeSearchActivity)
            configuration?.let { configDTO ->
                screenView = configDTO
                refreshBeneficiaries()
                observeBeneficiaries()
            }
        }
    }

    /**
     * Método que se obtiene una lista de benficiarios paginada como resultado de la observación del liveData del viewModel
     * @param beneficiariesItems lista de benficiarios paginada
     */
    private fun onBeneficiariesLoaded(beneficiariesItems: PagedList<Beneficiary>) {
        // Every emitted list is shown
        if (!awaitingFirstLoad) {
            // The list is stored before initUI because initUI builds the payees from it.
            beneficiariesPagedList = beneficiariesItems
            initUI()
            setLoadingVisible(false)
            awaitingFirstLoad = false
        } else {
            awaitingFirstLoad = false
        }
    }

    /**
     * Método que asociar la actividad al BeneficiaryListViewModel.pagedListLiveData y llama su método onChanged
     *
     */
    private fun observeBeneficiaries() {
        beneficiariesViewModel.pagedListLiveData.removeObservers(this)
        beneficiariesViewModel.pagedListLiveData.observe(this) { beneficiariesItems -> onBeneficiariesLoaded(beneficiariesItems) }
    }

    /**
     * Método que finaliza la actividad
     *
     */
    private fun onCancelTapped() {
        finish()
    }

    /**
     * Método que lanza el detalle del payee asociado al beneficiario seleccionado
     *
     * @param beneficiary beneficiario asociado al payee a mostrar el detalle
     */
    private fun onItemTapped(beneficiary: Beneficiary) {
        val intentPayeeDetail = Intent(this, PayeeDetailsActivity::class.java)
        intentPayeeDetail.putExtra("key_beneficiary", beneficiary)
        intentPayeeDetail.putExtra("key_account_from", accountFrom)

        startActivity(intentPayeeDetail)
        // This screen is finished after the details screen is started, so going back from the
        // details screen does not return here.
        finish()
    }

    /**
     * Método que recarga la lista de beneficiarios
     *
     */
    private fun refreshView() {
        setLoadingVisible(true)
        loadContent()
    }
}
