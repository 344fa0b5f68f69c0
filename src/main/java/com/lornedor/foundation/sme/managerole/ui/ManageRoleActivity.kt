/*
 * Shows a screen for changing or removing one team member's role, with the screen layouts loaded
 * by the view model. Startup calls sendInvite; when the error/resource stream reports a loaded
 * role list, fetchScreen asks for the "manage_role" layout. Each screen result is routed by its
 * identifier: "manage_role" builds the main page and any other identifier opens a bottom sheet.
 * Actions from both surfaces go to handleAction, which starts confirmable remove or update calls.
 * The activity shares selectedUser, selectedRole and bottomSheetFragment among these steps, and
 * success returns through finishWithResult.
 */
package com.lornedor.foundation.sme.managerole.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.sme.invite.data.entity.SMERoleEntityData
import com.lornedor.foundation.sme.managerole.data.controller.ManageRoleDataProvider
import com.lornedor.foundation.sme.managerole.data.controller.UserDataObjectProvider
import com.lornedor.foundation.sme.managerole.viewmodel.ManageRoleViewModel
import com.lornedor.foundation.uicomponents.view.extensions.getSerializableExtraCompat

class ManageRoleActivity : ConfirmableActionActivity<ManageRoleViewModel>() {
    companion object {
        /**
         * Result extra set to true when the activity finishes with RESULT_OK after a successful
         * operation other than a role update.
         */
        internal val DELETE_ROLE_KEY = "delete_role"
    }

    private val viewModel by viewModel<ManageRoleViewModel>()
    /**
     * Stays null when the launching intent has no "user_data" extra; in that case createUI renders
     * nothing.
     */
    private var dataProvider: ManageRoleDataProvider? = null
    /**
     * Kept so that confirming, succeeding or failing can dismiss the sheet that is open.
     */
    private var bottomSheetFragment: SBSBottomSheetFragment? = null
    /**
     * Filled only by the role-selection callback given to ManageRoleDataProvider; "update_role"
     * does nothing until it is set.
     */
    private var selectedRole: SMERoleEntityData? = null
    private var selectedUser: CustomerUsers.User? = null

    private fun createUI(screenViewDTO: SBSScreenViewDTO, smeRoles: List<*>) {
        // The user passed in the intent is the member being edited; it is also stored in
        // selectedUser for the remove and update actions.
        dataProvider =
            intent.getSerializableExtraCompat("user_data", CustomerUsers.User::class.java)?.let { user ->
                selectedUser = user
                // The two handleAction references route every action string from the page's
                // components through the same dispatcher; the lambda ignores any selection that is
                // not an SMERoleEntityData.
                ManageRoleDataProvider(
                    MutableLiveData<Any?>(),
                    { role -> (role as? SMERoleEntityData)?.let { selectedRole = it } },
                    ::handleAction,
                    ::handleAction,
                    smeRoles,
                    user
                )
            }
        dataProvider?.let { dataProvider ->
            val viewModelFactory = SBSFoundationViewModelFactory(
                this,
                dataProvider,
                PACKAGE.FOUNDATION
            )

            // setup header
            header?.let {
                HeaderModel(
                    PACKAGE.FOUNDATION,
                    it,
                    this,
                    screenViewDTO.header,
                    dataProvider
                ).render()
                setupHeader()
            }

            // setup content
            val viewElements = screenViewDTO.contents
            // Clearing before adding keeps a second screen delivery from duplicating the content
            // views.
            blurContainer?.removeAllViews()
            // A spacer view follows each content element, so N elements add 2N children.
            viewModelFactory.createViews(viewElements).forEach {
                addToContent(it)
                addToContent(createSpace(this))
            }

            // setup bottom elements
            screenViewDTO.bottomElements?.let { bottomElements ->
                bottomLayout?.removeAllViews()
                viewModelFactory.createViews(bottomElements).forEach {
                    addBottomView(it)
                }
            }
            // done loading
            setLoadingVisible(false)
        }
    }

    private fun fetchScreen(smeRoles: List<*>) {
        // The pair carries the screen layout and the identifier it was requested with; only
        // "manage_role" builds the page, while "remove_role" and any other identifier show a
        // bottom sheet.
        viewModel.screenData.observe(this) { pair ->
            if (pair.second == "manage_role") {
                createUI(pair.first, smeRoles)
            } else {
                showBottomSheet(pair.first)
            }
        }
        // The spinner stays visible until createUI or showBottomSheet hides it.
        setLoadingVisible(true)
        viewModel.loadScreen(R.raw.manage_role, screenIdentifier = "manage_role")
    }

    /**
     * Handles action strings coming from the main page and from bottom-sheet buttons; anything not
     * matched here is treated as a route.
     */
    private fun handleAction(action: String) {
        when (action) {
            "remove_role" -> {
                // Loading the "remove_role" layout does not remove anything yet; it arrives in the
                // screenData observer and opens the confirmation bottom sheet.
                setLoadingVisible(true)
                viewModel.loadScreen(
                    R.raw.remove_role,
                    screenIdentifier = "remove_role"
                )
            }

            "remove_role_confirm" -> {
                // The sheet is closed before the request, so a failing request leaves no stale
                // confirmation sheet open.
                bottomSheetFragment?.dismiss()
                val userId =
                    SBSFoundation.instance.auth.getValue("customer_id")
                // The call is skipped without feedback when the customer id or the user's id is
                // null.
                selectedUser?.let { user ->
                    if (userId != null && user.userId != null) {
                        viewModel.removeUser(
                            this,
                            userId,
                            user.userId,
                            confirmableManager
                        )
                    }
                }
            }

            "update_role" -> {
                // The customer id comes from userInfo here, whereas removal reads it from
                // auth.getValue.
                SBSFoundation.instance.auth.userInfo?.let {
                    val customerId = it.optString("customer_id")
                    // Updating needs auth user data, a selected role and a selected user. The
                    // role's id (its tag) is sent as the role value.
                    selectedRole?.let { role ->
                        selectedUser?.let { user ->
                            if (customerId != null && user.userId != null) {
                                viewModel.updateRole(
                                    this,
                                    customerId,
                                    role.getTag().toString(),
                                    user.userId,
                                    confirmableManager
                                )
                            }
                        }
                    }
                }
            }

            else -> {
                // Unknown actions are resolved into an intent; when none matches, getIntent
                // returns null and nothing starts.
                FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(
                    this,
                    action
                )?.let { startActivity(it) }
            }
        }
    }

    private fun initObservers() {
        // A true value means the view model finished an operation without a separate confirmation
        // step.
        viewModel.confirmationData.observe(this) {
            if (it) finishWithResult()
        }
        // The cast lets observeWithCallbacks, which works on MutableLiveData<Resource<Any?>>, be
        // used with the stream exposed by the view model.
        @Suppress("UNCHECKED_CAST")
        (viewModel.errorLiveData as MutableLiveData<Resource<Any?>>)
            .observeWithCallbacks(
                this,
                onGenericError = {
                    handleErrorStatus(
                        Resource.STATUS.ERROR,
                        it as? SBSFoundationException,
                        PACKAGE.FOUNDATION
                    )
                },
                onOfflineError = { getErrorHandler(PACKAGE.FOUNDATION)(it ?: Throwable()) },
                onLoading = {
                    setLoadingVisible(true)
                },
                onLoaded = {
                    fetchScreen(it as? List<*> ?: emptyList<Any>())
                },
                onFinishLoading = { setLoadingVisible(false) }
            )
    }

    private fun finishWithResult() {
        bottomSheetFragment?.dismiss()
        // In state UPDATING_ROLE the activity stays open and only shows the info message. In every other
        // state it returns RESULT_OK with DELETE_ROLE_KEY set to true.
        if (viewModel.state == ManageRoleViewModel.UPDATING_ROLE) {
            showAccessUpdatedMessage()
        } else {
            val resultIntent = Intent()
            resultIntent.putExtra(DELETE_ROLE_KEY, true)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Builds the bottom-sheet body; its buttons call handleAction, and when a user is selected a
     * UserDataObjectProvider supplies that user's data to the layout.
     */
    private fun createFlyoutContent(screenViewDTO: SBSScreenViewDTO): View {
        val provider = FlyoutButtonProvider(
            PACKAGE.FOUNDATION,
            ::handleAction,
            null,
            selectedUser?.let {
                UserDataObjectProvider(
                    it
                )
            }
        )
        val viewModelFactory = SBSFoundationViewModelFactory(
            this,
            provider,
            PACKAGE.FOUNDATION
        )
        return FlyoutContentView(
            this,
            null,
            screenViewDTO,
            viewModelFactory
        )
    }

    private fun showBottomSheet(screenViewDTO: SBSScreenViewDTO) {
        setLoadingVisible(false)
        supportFragmentManager.let { fm ->
            val bottomSheet = SBSBottomSheetFragment()
            // The class name is the fragment tag.
            bottomSheet.showWithContent(
                createFlyoutContent(screenViewDTO),
                fm,
                ManageRoleActivity::class.simpleName
            )
            // A title is set only when the layout header has title text, which is passed through
            // localization first.
            screenViewDTO.header?.title?.text?.also {
                bottomSheet.setTitle(
                    LocalizationUtils.getLocalizedString(PACKAGE.FOUNDATION, it),
                    SBSTextView.SBSTextViewStyle.TITLE_3_BOLD
                )
            }
            bottomSheetFragment = bottomSheet
        }
    }

    private fun showAccessUpdatedMessage() {
        showMessage(PACKAGE.FOUNDATION, "manage_role_access_updated")
    }

    /**
     * Biometric or credential failure only removes the spinner; the activity stays open so the
     * action can be retried.
     */
    override fun onAuthenticationFailed(errorCode: Int, errString: CharSequence) {
        setLoadingVisible(false)
    }

    override fun setBottomLayoutPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        // Left and right padding are always dropped, so bottom elements span the full width; only
        // bottom and top values pass through.
        super.setBottomLayoutPadding(null, null, bottomPadding, topPadding)
    }

    override fun getViewModelClass(): Class<ManageRoleViewModel> = ManageRoleViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initObservers()
        registerPushReceiver()
        // Starts the first data load; its loading, loaded and error states come back through the
        // observers registered in initObservers, which must be in place first.
        viewModel.sendInvite(this, baseViewModel.getSessionInfo())
    }

    /**
     * A confirmed operation ends the same way as one that needed no confirmation.
     */
    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        finishWithResult()
    }

    override fun onConfirmableException(exception: ConfirmableExeption?) {
        bottomSheetFragment?.dismiss()
        handleConfirmableError(exception)
    }

    override fun createConfirmableManager(): ConfirmableActionManager {
        // The manager is bound to this view model and activity, and the remove and update calls in
        // handleAction receive it.
        return ConfirmableActionManager(viewModel, this)
    }
}
