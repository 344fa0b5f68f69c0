package com.lornedor.banking.application.banking.letterofcredit.view.statement

import android.os.Bundle
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.letterofcredit.viewmodel.statement.LetterOfCreditStatementViewModel
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditStatements
import com.lornedor.banking.core.banking.letterofcredit.controller.LetterOfCreditStatementDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity to show list of statements of a letter of credit
 *
 */
class LetterOfCreditStatementActivity : MainActivity() {

    companion object;

    private var contractReference: String? = null
    private var statementId: String? = null
    private var productType: String? = null

    private var loadedStatements: List<SBSMapping>? = null

    private val viewModel by viewModel<LetterOfCreditStatementViewModel>()

    private var dataProvider: LetterOfCreditStatementDataProvider? = null

    /**
     * Row details of further statement pages, handed to the data provider
     */
    private val updateAdapter by lazy { MutableLiveData<Any?>() }
    /**
     * Method that call the viewModel to get statements
     * @param isFirstRequest : boolean parameter that indicates if it's the first time that the statements requests
     */
    private fun fetchStatements(isFirstRequest: Boolean, range: String?){
        // The request is silently skipped unless all three intent extras were present. The !!
        // below rely on this check.
        if (statementId != null && contractReference != null && productType != null) {
            setLoadingVisible(true)
            viewModel.loadStatements(
                this,
                isFirstRequest,
                accountId = range,
                id = statementId!!,
                contractReference = contractReference!!,
                productType = productType!!
            )
        }
    }

    /**
     * Method that applies the screen title to the activity
     * @param screenDTO : SBSScreenViewDTO object that represents uni screen properties
     */
    private fun applyScreenHeader(screenDTO: SBSScreenViewDTO){
        header?.let { header ->
            HeaderModel(LowCodeController.PACKAGE.BANKING, header, this, screenDTO.header).applyToHeader()
            setupHeader()
        }
    }

    /**
     * Method to observe statements and refresh UI
     * @param screenDTO : the current screen
     */
    private fun initGetStatementsObserver(screenDTO: SBSScreenViewDTO) {
        viewModel.pageLiveData.observe(this) { pagedModel ->
            pagedModel?.let { model ->
                model.first?.let {
                    // When the pair's second flag is set the whole screen is rebuilt, otherwise
                    // the page is only handed to the data provider. fetchStatements passes true
                    // for the initial request and false for later pages.
                    if(pagedModel.second){
                        this.refreshUI(screenDTO, it)
                    }
                    else{
                        setLoadingVisible(false)
                        // loadedStatements holds the rows captured when the next page was
                        // requested, so the new page is passed together with what is already
                        // shown. This yields null while no screen has been built.
                        updateAdapter.value = dataProvider?.getRowDetails(it, loadedStatements)
                    }
                }
            }
        }
        viewModel.statementsEvent.observe(this) {
            setLoadingVisible(false)
            // With no next-page token the failure gets an empty screen. If a token exists, rows
            // already on screen stay and only the loader is hidden.
            if(viewModel.nextPageToken == null){
                refreshUI(screenDTO, null)
            }
        }
    }

    /**
     * Method that observe view model data
     */
    private fun initObserver() {
        // The statements observers take this screenDTO, so they are registered before the first
        // fetch.
        viewModel.screenContentLiveData.observe(this) { screenDTO ->
            this.initGetStatementsObserver(screenDTO!!)
            this.fetchStatements(true, viewModel.range)
            this.applyScreenHeader(screenDTO)
        }
        viewModel.loading.observe(this) {
            // A null loading value would throw here.
            this.setLoadingVisible(it!!)
        }
        viewModel.preview.observe(this) { model ->
            RoutingActionIntent.buildIntentForAction(this, RoutingActionIntent.ACTION.DOCUMENT_PREVIEW)?.apply {
                putExtra("extra_preview_model", model)
                startActivity(this)
            }
        }
        viewModel.errorEvent.observe(this) {
            (it as? SBSFoundationException)?.let {
                handleError(it, LowCodeController.PACKAGE.BANKING)
            }
        }
        viewModel.messageEvent.observe(this) {
            Toast.makeText(this, BankingLowcodeHelper.localizeText(it), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Method that contains logic when the user taps on open download statement
     */
    private fun onRowTapped(rowDetail: RowDetail, position: Int) {
        // Position indexes viewModel.statements; getOrNull passes null when it is out of range.
        val data = viewModel.statements.getOrNull(position)
        viewModel.downloadStatement(this, data, this)
    }

    /**
     * Method that refresh UI with the loaded statements
     * @param screenDTO : SBSScreenViewDTO object that represents screen properties
     * @param documentReferenceData: list of statements
     */
    private fun refreshUI(screenDTO: SBSScreenViewDTO, documentReferenceData: List<LetterOfCreditStatements>?) {
        viewModel.filterStatementPanels(screenDTO.contents, documentReferenceData).let {
            val dataProvider = LetterOfCreditStatementDataProvider(
                documentReferenceData, { row, position -> onRowTapped(row as RowDetail, position as Int) },
                { statements ->
                    /**
                     * Call endpoint passing nextPageToken if there are more statements to show
                     */
                    if(viewModel.hasNextPage){
                        // Keep the statements shown so far; the page observer passes them along
                        // with the next page.
                        loadedStatements = statements as? List<SBSMapping>
                        fetchStatements(false, viewModel.nextPageToken)
                    }
                },
                viewModel.dataLoadingCheck, updateAdapter
            )
            val viewFactory = BankingViewModelFactory(this, dataProvider)
            // Views are cleared so that a rebuild does not stack on earlier content.
            blurContainer?.removeAllViews()
            addToContent(createSpace(this, SBSFoundationViewModelFactory.SBSSpaceSize.SMALL))
            viewFactory.createViews(it).forEach {
                addToContent(it)
            }
            screenDTO.bottomElements?.let {
                bottomLayout?.removeAllViews()
                viewFactory.createViews(it).forEach {
                    addBottomView(it)
                }
            }
            setLoadingVisible(false)
            // Stored only after the views exist; later pages use it to produce row details.
            this.dataProvider = dataProvider
        }
    }
    /**
     * Activity's life cycle onCreate method
     * @param savedInstanceState : Bundle? object that represents previous instance of the activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initObserver()
        setLoadingVisible(true)
        // Extras are read before the screen content is requested, because its observer calls
        // fetchStatements, which needs them.
        statementId = intent.getStringExtra("id")
        contractReference = intent.getStringExtra("contractReference")
        productType = intent.getStringExtra("productType")
        viewModel.loadScreenContent()
    }
}
