/*
 * Shows an account's statements on a low-code screen, then opens statement previews and handles
 * finished downloads. When the view is created, it loads the screen definition and observes the
 * view model's statements. Each result that is not loading is wrapped in the two data providers,
 * turned into views by the factory and laid out in the list container. After that, it asks the
 * view model to fetch statements. The view model's loading and preview streams drive the blur and
 * the document-preview activity, and a download-complete receiver passes download ids to the view
 * model between onStart and onStop.
 */
package com.lornedor.banking.application.banking.account.view.accountstatements

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountStatement
import com.lornedor.banking.core.banking.accounts.controller.AccountStatementsApiDataProvider
import com.lornedor.banking.core.banking.accounts.controller.BankingDetailsListDataProvider
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountStatementsFragment : MainFragment() {

    private val viewModel: AccountStatementsViewModel by viewModel()
    /**
     * Reassigned on every statements result that is not loading, and read only inside that
     * observer, so it is set before the factory uses it.
     */
    private lateinit var dataProvider: BankingDetailsListDataProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()

        viewModel.loading.observe(viewLifecycleOwner) { showBlur ->
            setBlurEnabled(showBlur)
        }

        // Each emitted preview model starts the preview screen. If no intent can be built for the
        // action, the model is dropped.
        viewModel.pdfPreview.observe(viewLifecycleOwner) { model ->
            RoutingActionIntent.buildIntentForAction(requireContext(), RoutingActionIntent.ACTION.DOCUMENT_PREVIEW)?.apply {
                putExtra("extra_preview_model", model)
                startActivity(this)
            }
        }
    }

    private fun loadData() {
        lifecycleScope.launch {

            val screenViewDTO = BankingLowcodeHelper.loadScreen(
                R.raw.banking_account_statements, "account_statements", requireContext()
            )

            // If the screen definition does not load, no statements observer is registered, but
            // the fetch below still runs and its results are not shown.
            screenViewDTO?.apply {
                viewModel.statements.observe(viewLifecycleOwner) { resource ->
                    val showProgress = resource.status == Resource.STATUS.LOADING
                    setBlurEnabled(showProgress)

                    // Success and error results both rebuild the list. An error is passed as a new
                    // Exception carrying the original message and stack trace.
                    if (!showProgress) {
                        // A safe cast, so data of any other type reaches the provider as null
                        // rather than throwing.
                        val dataProvider = AccountStatementsApiDataProvider(resource.data as? List<AccountStatement>, viewModel.account)
                        this@AccountStatementsFragment.dataProvider = BankingDetailsListDataProvider(
                            dataProvider, {}, null, "", resource.error?.let { error ->
                                Exception(error.message).apply { stackTrace = error.stackTrace }
                            }, { viewModel.onStatementClicked(this@AccountStatementsFragment, it as Int, requireActivity()) }
                        )

                        val factory = BankingViewModelFactory(requireContext(), this@AccountStatementsFragment.dataProvider)
                        val model = this@AccountStatementsFragment.header
                        if (model != null) {
                            // Two different headers are involved here: the fragment's header model
                            // and the screen definition's header element. The header is bound and
                            // navigation configured only when both exist.
                            val headerElement = this@apply.header
                            if (headerElement != null) {
                                HeaderModel(
                                    LowCodeController.PACKAGE.BANKING,
                                    model,
                                    model.context,
                                    headerElement
                                ).bind()
                                configureHeaderNavigation()
                            }
                        }

                        val contentItems = contents
                        // Clearing first keeps repeated emissions from stacking duplicate rows,
                        // and each rebuild starts with a spacer view.
                        listContainer?.removeAllViews()
                        val space = requireContext().createSpace()
                        addToListContainer(space)
                        for (view in factory.createViews(contentItems)) {
                            addToListContainer(view)
                        }
                    }
                }
            }

            // Starts the fetch. The three nulls are passed as they stand, and the same error
            // handler is given for both error callbacks.
            viewModel.retrieveCustomerStatements(
                this@AccountStatementsFragment, null, null, null, onGenericError(), onGenericError()
            )
        }
    }

    /**
     * Only SBSFoundationException is handled: it is reported under the banking package and the
     * screen navigates back. Null and any other throwable are ignored.
     */
    private fun onGenericError(): (Throwable?) -> Unit {
        return { error ->
            (error as? SBSFoundationException)?.let {
                handleError(it, LowCodeController.PACKAGE.BANKING, null)
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateScreenName("account_statements")
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so download-complete broadcasts are
        // handled only while the screen is visible. Only senders holding the download-manager
        // permission can reach it, it is exported so the separate download provider can deliver
        // to it, and the main-looper handler runs onReceive on the main thread.
        ContextCompat.registerReceiver(
            requireActivity(), downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), "android.permission.ACCESS_DOWNLOAD_MANAGER",
            Handler(Looper.getMainLooper()), ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onStop() {
        super.onStop()
        // Balances the registration in onStart. The unregister call assumes the receiver is
        // currently registered, so it relies on the start and stop pairing.
        requireContext().unregisterReceiver(downloadReceiver)
    }

    private var downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                // A broadcast with no id extra falls back to 0, and that value is still forwarded
                // to the view model.
                val downloadId: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                viewModel.onDownloadComplete(context, downloadId)
            }
        }
    }
}
