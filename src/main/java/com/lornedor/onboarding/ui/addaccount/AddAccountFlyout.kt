/*
 * Shows a bottom-sheet flyout whose entries are subscription workflows. showAddAccountFlyout
 * starts two concurrent fetches in the given ViewModel's scope: the workflow list from Onboarding
 * and a low-code screen definition. handleWorkflows turns a successful workflow list into
 * navigation elements, and showFlyout builds and shows the sheet. The loader callback is turned on
 * before fetching and turned off once the sheet is shown or the workflow fetch fails. Instances
 * come only from the nested Builder, which supplies defaults for every setting.
 */
package com.lornedor.onboarding.ui.addaccount

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.FlyoutMenuProvider
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.data.model.SubscriptionType
import com.lornedor.onboarding.data.model.SubscriptionWorkflow
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Reachable only through Builder; context must be a FragmentActivity, because showFlyout casts it.
 */
class AddAccountFlyout private constructor(
    private val context: Context,
    private val filterTag: String?,
    private val digitalAccessCode: String,
    private val navigationMenu: String,
    private val screenDetail: Pair<Int, String>,
    private val packageName: LowCodeController.PACKAGE,
    private val actionHandler: ((String) -> Unit)?,
    private val isSubscriptionNeeded: Boolean,
    private val itemSelectionCallback: ((selectedItem: SBSNavigationElementDTO) -> Unit)?,
    private val titleKey: String?,
    private val loader: ((Boolean) -> Unit)?,
    private val launcher: ActivityResultLauncher<Intent>?
) {

    private fun handleWorkflows(workflowsResponse: Result<List<SubscriptionWorkflow>>, dto: SBSScreenViewDTO?) {
        // Only Success opens the sheet. A Success with null data shows nothing, and any other
        // Result state leaves the loader unchanged.
        when (workflowsResponse) {
            is Result.Success -> {
                val menuOptions = workflowsResponse.data?.map {
                    // Each workflow becomes one entry, in the order returned, labelled with text
                    // localized through context and carrying its workflowCode.
                    SBSNavigationElementDTO(it.getLocalizedLabel(context), null, null, navigationMenu, null, it.workflowCode)
                }
                menuOptions?.let { showFlyout(dto, it) }
            }

            is Result.Error -> {
                loader?.invoke(false)
            }

            else -> Unit
        }
    }

    private fun showFlyout(dto: SBSScreenViewDTO?, menuOptions: List<SBSNavigationElementDTO>) {
        // The cast throws ClassCastException if context is not a FragmentActivity.
        val appCompatActivity = context as FragmentActivity
        // The sheet is created before its content so that the selection lambda can start an
        // activity from it and dismiss it.
        val bottomSheetFragment = SBSBottomSheetFragment()
        val content = FlyoutContentView(
            appCompatActivity, null, dto, SBSFoundationViewModelFactory(
                appCompatActivity, FlyoutMenuProvider({ dpi ->
                    itemSelectionCallback?.invoke(dpi)
                    // When false, selecting an entry only runs itemSelectionCallback and closes
                    // the sheet.
                    if (isSubscriptionNeeded) {
                        val intent = Onboarding.createSubscriptionIntent(
                            appCompatActivity, digitalAccessCode, dpi.actionType, null, null, showAccountList = false, filterTag = filterTag
                        )
                        // With a launcher, the caller receives the subscription activity's result;
                        // otherwise the fragment starts the activity and no result is delivered.
                        if (launcher != null) {
                            launcher.launch(intent)
                        } else {
                            bottomSheetFragment.startActivity(intent)
                        }
                    }
                    // The sheet closes after every selection, whether or not an intent was
                    // started.
                    bottomSheetFragment.dismiss()
                }, { actionIdentifier ->
                    actionHandler?.invoke(actionIdentifier)
                }, menuOptions), packageName
            )
        )
        val fm = appCompatActivity.supportFragmentManager
        bottomSheetFragment.showWithContent(content, fm, filterTag)
        // The title is set only when the screen, its header and the title text all exist, and that
        // text is looked up as a localization key in packageName.
        dto?.header?.title?.text?.let {
            bottomSheetFragment.setTitle(LocalizationUtils.getLocalizedString(packageName, it))
        }
        loader?.invoke(false)
    }

    fun showAddAccountFlyout(vm: ViewModel?) {
        // With a null ViewModel nothing happens at all: no loader and no fetch.
        if (vm != null) loader?.invoke(true)
        vm?.viewModelScope?.launch {
            val workflows =
                async { Onboarding.fetchWorkflows(context, arrayOf(filterTag ?: String()), digitalAccessCode) }
            val screenContentView = async {
                // The screen always comes from the ONBOARDING package, whatever packageName the
                // builder set.
                LowCodeController.getScreen(
                    screenDetail.first, screenDetail.second, context, LowCodeController.PACKAGE.ONBOARDING
                )
            }

            // Wait for both async calls to complete
            val workflowsResponse = workflows.await()
            // Both results are awaited before handling, so the sheet appears only after the slower
            // call finishes.
            val screenDetails = screenContentView.await()

            handleWorkflows(workflowsResponse, screenDetails)
        }
    }

    class Builder(private val context: Context) {
        private var filterTag: String? = SubscriptionType.ACCOUNT.value
        /**
         * The access token is used only when it is non-blank; otherwise "banking" is used.
         */
        private var digitalAccessCode: String = ApplicationConfiguration.getInstance().accessToken?.takeIf { !it.isNullOrBlank() } ?: "banking"
        private var navigationMenu: String = "navigation_menu"
        private var callback: ((String) -> Unit)? = null
        private var loader: ((Boolean) -> Unit)? = null
        private var launcher: ActivityResultLauncher<Intent>? = null
        private var screenDetail =
            Pair(R.raw.add_account, "add_account")
        private var packageName: LowCodeController.PACKAGE = LowCodeController.PACKAGE.ONBOARDING
        private var isSubscriptionNeeded: Boolean = true
        private var itemSelectionCallback: ((SBSNavigationElementDTO) -> Unit)? = null

        /**
         * titleKey is always passed as null.
         */
        fun build(): AddAccountFlyout {
            return AddAccountFlyout(
                context, filterTag, digitalAccessCode, navigationMenu, screenDetail, packageName, callback, isSubscriptionNeeded, itemSelectionCallback, titleKey = null, loader, launcher
            )
        }

        fun setCallback(callback: ((String) -> Unit)?): Builder {
            this.callback = callback
            return this
        }

        fun setLauncher(launcher: ActivityResultLauncher<Intent>): Builder {
            this.launcher = launcher
            return this
        }

        fun setLoader(loader: (Boolean) -> Unit): Builder {
            this.loader = loader
            return this
        }

        fun setPackageName(packageName: LowCodeController.PACKAGE): Builder {
            this.packageName = packageName
            return this
        }

        /**
         * Both values are set together, so this call also decides whether a selection launches the
         * subscription flow.
         */
        fun setItemSelectionCallback(
            isSubscriptionNeeded: Boolean, itemSelectionCallback: ((SBSNavigationElementDTO) -> Unit)?,
        ): Builder {
            this.isSubscriptionNeeded = isSubscriptionNeeded
            this.itemSelectionCallback = itemSelectionCallback
            return this
        }

        companion object
    }

}
