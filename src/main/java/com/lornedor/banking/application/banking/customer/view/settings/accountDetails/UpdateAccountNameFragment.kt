/*
 * Shows a low-code form for renaming the current account and submits the new name. onViewCreated
 * calls loadData, which loads the screen definition in a coroutine, builds the data provider,
 * renders the header, content and bottom views, and prefills the name field. Form actions come
 * back from the provider into changeAccountName, which either sends the new name through the view
 * model or routes the action to its intent.
 */
package com.lornedor.banking.application.banking.customer.view.settings.accountDetails

import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.UpdateAccountNameDataProvider
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.ResourceActionsWrapped
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

class UpdateAccountNameFragment : MainFragment() {

    private val viewModel by viewModel<UpdateAccountNameViewModel>()

    /**
     * Assigned only after the screen definition loads; changeAccountName is reached only through
     * this provider's own action callback.
     */
    private lateinit var dataProvider: UpdateAccountNameDataProvider

    companion object

    /**
     * Handles every action string the form emits, and does nothing once the fragment is detached
     * and context is null.
     */
    private fun changeAccountName(actionName: String) {
        context?.let { context ->
            if (actionName == RoutingActionIntent.ACTION.UPDATE_ACCOUNT_NAME.actionName) {
                viewModel.trackChangeNameClick()

                // On success it shows a toast, tracks the event and closes the activity; offline
                // errors go to the banking error handler with a fresh Throwable, and loading
                // toggles the blur on and off.
                val actions = ResourceActionsWrapped<Account>(context = context, onLoaded = {
                    showToast(LowCodeController.PACKAGE.BANKING, "account_updated")
                    viewModel.trackNameUpdatedSuccess()
                    activity?.finish()
                }, onGenericError = onGenericError(),
                    onOfflineError = {
                        resolveErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(Throwable())
                    },
                    onLoading = { blurEnabled(true) },
                    onFinishLoading = { blurEnabled(false) })

                // A null form result skips the update silently, and a blank name is only logged,
                // so a request is sent only with non-blank text.
                dataProvider.collectFormValues()?.optString("account_name")?.let { accountName ->
                    if (accountName.isBlank()) {
                        SBSLogger.debug(
                            UpdateAccountNameFragment::class.java.simpleName,
                            "No or invalid value for accountName"
                        )
                    } else {
                        viewModel.updateAccountName(
                            this,
                            newName = accountName,
                            actions = actions,
                        )
                    }
                }
            } else {
                // Any other action name is resolved to an intent and started; a name with no
                // intent is ignored.
                RoutingActionIntent.getIntent(context, actionName)?.let {
                    context.startActivity(it)
                }
            }
        }
    }

    private fun loadData() {
        lifecycleScope.launch {
            // If loadScreen returns null, nothing is rendered and dataProvider stays
            // uninitialized.
            BankingLowcodeHelper.loadScreen(
                R.raw.change_account_name,
                "change_account_name",
                requireContext()
            )?.also { screenDto ->
                dataProvider = UpdateAccountNameDataProvider(
                    viewModel.getCurrentAccount(),
                    { (it as? String)?.let(::changeAccountName) }
                )

                // The factory receives the same dataProvider that later supplies the form values
                // and takes the prefilled name.
                val layoutFactory = BankingViewModelFactory(
                    context = requireContext(),
                    screenDataProvider = dataProvider
                )
                // The header is rendered only when both the header view and the DTO header exist,
                // and navigation is configured after rendering.
                header?.also { header ->
                    screenDto.header?.also { headerDto ->
                        HeaderModel(
                            LowCodeController.PACKAGE.BANKING,
                            header,
                            header.context,
                            headerDto
                        ).render()
                        configureHeaderNavigation()
                    }
                }

                val ctx = screenDto.contents
                // Clearing first keeps a reload from duplicating views, and each content view is
                // followed by a spacer, so 3 content views give 6 children.
                listContainer?.removeAllViews()
                layoutFactory.createViews(
                    ctx
                ).forEach {
                    addToListContainer(it)
                    addToListContainer(requireContext().createSpace())
                }

                // Bottom elements are optional, and the content view is cleared only when they
                // exist.
                val boundingCtx = screenDto.bottomElements
                boundingCtx?.also {
                    contentView?.removeAllViews()
                    layoutFactory.createViews(boundingCtx)
                        .forEach {
                            addToContentView(it)
                        }
                }

                // Prefill runs after the views exist and falls back to an empty string when there
                // is no current account or no product name.
                dataProvider.setFormFieldValue(
                    "account_name",
                    viewModel.getCurrentAccount()?.let { with(AccountExtensions) { it.productName } }
                        ?: ""
                )
            }
        }
    }

    /**
     * Only SBSFoundationException errors reach handleError; any other throwable, and null, is
     * dropped.
     */
    private fun onGenericError(): (error: Throwable?) -> Unit {
        return { throwable ->
            (throwable as? SBSFoundationException)?.let {
                handleError(it, LowCodeController.PACKAGE.BANKING)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateScreenName("change_account_name")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rendering waits until the view exists, because loadData fills the list and content
        // containers.
        loadData()
    }
}
