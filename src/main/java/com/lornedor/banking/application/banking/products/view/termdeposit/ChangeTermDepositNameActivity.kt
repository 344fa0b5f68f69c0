/*
 * Lets the user rename a term deposit on a screen built from a bundled raw resource. onCreate
 * reads the deposit details from the intent, starts observing the update result, shows loading and
 * asks the view model for the screen. The callback renders the header, content and bottom widgets
 * and pre-fills the name field with the current customer product name. Widgets report actions
 * through the data provider to action(). The update action submits the edited name with the
 * deposit id, and any other action is routed as an intent. A successful update sets RESULT_OK and
 * closes the activity.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.os.Bundle
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositViewModel
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.banking.core.banking.product.termdeposit.controller.ChangeTermDepositNameDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createDefaultSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangeTermDepositNameActivity : MainActivity() {

    private val termDepositViewModel by viewModel<TermDepositViewModel>()
    /**
     * The lambda drops any action that is not a String and forwards string actions to action().
     */
    private val dataProvider by lazy {
        ChangeTermDepositNameDataProvider({ (it as? String)?.let(::action) }, null)
    }
    /**
     * This is null when the intent carries no details extra. In that case the name field gets no
     * value, and action() returns before sending an update.
     */
    private var termDepositDetail: GetTermDepositDetailResponse? = null

    private fun observeResult() {
        // onLoaded fires once the rename has been applied, so the caller receives RESULT_OK and
        // the screen closes. The loading callbacks show and hide the progress indicator around the
        // request.
        termDepositViewModel.getOutputLiveData().observeWithCallbacks(
            this,
            onLoaded = { _: Any? -> setResult(RESULT_OK); finish() },
            onLoading = { setLoadingVisible(true) },
            onFinishLoading = { setLoadingVisible(false) },
            onGenericError = createErrorHandler(),
            onOfflineError = createErrorHandler()
        )
    }

    /**
     * Only SBSFoundationException errors reach handleError, and any other throwable is ignored.
     * The same handler is used for generic and offline failures.
     */
    private fun createErrorHandler(): (Throwable?) -> Unit = { throwable ->
        (throwable as? SBSFoundationException)?.let {
            handleError(it, LowCodeController.PACKAGE.BANKING)
        }
    }

    private fun renderScreen(screenDto: SBSScreenViewDTO?) {
        val factory =
            BankingViewModelFactory(this, dataProvider)

        header?.let { header ->
            HeaderModel(
                LowCodeController.PACKAGE.BANKING,
                header,
                this,
                screenDto?.header
            ).applyToHeader()
            setupHeader()
        }

        // Content is replaced only when the screen has contents. A default space is added before
        // the widgets.
        screenDto?.contents?.let { contentWidgets ->
            blurContainer?.removeAllViews()
            addToContent(createDefaultSpace())
            factory.createViews(contentWidgets).forEach {
                this.addToContent(it)
            }
        }

        screenDto?.bottomElements?.let { bottomElements ->
            bottomLayout?.removeAllViews()
            // This zeroes the start and end padding while keeping the existing top and bottom
            // padding.
            bottomLayout?.setPaddingRelative(
                0,
                bottomLayout?.paddingTop ?: 0,
                0,
                bottomLayout?.paddingBottom ?: 0
            )
            factory.createViews(bottomElements).forEach {
                addBottomView(it)
            }
        }

        // The key written here must match the key read in action(), or the edited name is never
        // found. Under org.json, putting a null name removes the key.
        dataProvider.setFormValues(
            JSONObject().apply {
                put(
                    "change_term_deposit_name",
                    termDepositDetail?.customerProductName
                )
            }
        )

        setLoadingVisible(false)
    }

    fun action(actionName: String) {
        if (actionName == RoutingActionIntent.ACTION.UPDATE_TERM_DEPOSIT_NAME.actionName) {
            // optString returns an empty string when the key is absent, so newName is non-null
            // whenever form values exist. A missing deposit id triggers the return below, which
            // exits action without calling the view model.
            dataProvider.collectFormValues()
                ?.optString("change_term_deposit_name")
                ?.let { newName ->
                    termDepositViewModel.updateTermDepositName(
                        this,
                        baseViewModel.singleLiveEvent,
                        termDepositDetail?.id ?: return,
                        newName
                    )
                }
        } else {
            // Any action other than the rename is resolved as a routing intent, and an unresolved
            // one does nothing.
            RoutingActionIntent.getIntent(
                this,
                actionName
            )?.let {
                startActivity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The details must be read before the screen renders, because renderScreen uses them to
        // pre-fill the name.
        termDepositDetail = intent.getSerializableExtraCompat(
            "extra_term_deposit_details",
            GetTermDepositDetailResponse::class.java
        )
        observeResult()
        // This loading indicator is cleared at the end of renderScreen.
        setLoadingVisible(true)
        termDepositViewModel.loadScreenContentDTO(
            this,
            R.raw.banking_change_term_deposit_name,
            "change_term_deposit_name"
        ) { screenDto ->
            renderScreen(screenDto)
        }
    }

    companion object
}
