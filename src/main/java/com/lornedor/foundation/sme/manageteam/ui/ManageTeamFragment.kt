/*
 * Runs the team management screen: it asks the view model for screen content and for the
 * customer's users, and builds the UI once the mediator holds both. Tapping a user opens role
 * management through the result launcher, and a successful return reloads the team. Tapping a
 * pending or expired invitation fetches a flyout and shows it in a bottom sheet. Removing or
 * cancelling there deletes the invitation, and the outcome arrives on resourceLiveData. Blur is
 * switched on while something loads and switched off when the UI is built, a flyout is shown or a
 * result arrives.
 */
package com.lornedor.foundation.sme.manageteam.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.sme.managerole.ui.ManageRoleActivity
import com.lornedor.foundation.sme.manageteam.data.controller.ManageInvitationDataProvider
import com.lornedor.foundation.sme.manageteam.data.controller.ManageTeamDataProvider
import com.lornedor.foundation.sme.manageteam.viewmodel.ManageTeamViewModel
import com.lornedor.foundation.uicomponents.view.extensions.isEmptyView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * SME Manage Team Fragment
 */
internal class ManageTeamFragment : MainFragment() {

    private val viewModel: ManageTeamViewModel by viewModel()

    /**
     * Registered when the fragment is constructed, as the Activity Result API requires
     * registration before the fragment starts. Only RESULT_OK reloads. A true DELETE_ROLE_KEY
     * extra adds a toast first, and a missing extra counts as false.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            if (it?.data?.getBooleanExtra(ManageRoleActivity.DELETE_ROLE_KEY, false) == true) {
                showToast(LowCodeController.PACKAGE.FOUNDATION, "remove_role_access_removed")
            }

            loadTeam()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        // Screen content and users fill the two halves of the mediator, so createUI runs only
        // after both have arrived, in either order.
        viewModel.loadScreenContent()
        // The team is loaded at the start too, not only when the screen is shown again.
        loadTeam()
    }

    override fun refreshContent() {
        // The bottom layout stays hidden until createUI shows it again after the reload.
        bottomLayout?.setVisibility(View.INVISIBLE)
        loadTeam()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view starts with empty containers instead of keeping views built for the old
        // one.
        listContainer?.removeAllViews()
        contentView?.removeAllViews()
    }

    private fun observeViewModel() {
        viewModel.apply {
            // A value already held when the view is created belongs to an earlier view and is not
            // handled again.
            val replayedResource = resourceLiveData.value
            // Statuses here are treated as the result of deleting an invitation. A success reloads
            // the users and shows a toast chosen by the action recorded in showFlyout.
            resourceLiveData.observe(viewLifecycleOwner) { resource ->
                if (replayedResource != null && resource === replayedResource) return@observe
                // Blur is cleared first and turned back on only for a success, which starts a
                // reload, or for LOADING.
                setBlurEnabled(false)
                when (resource.status) {
                    Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                        setBlurEnabled(true)
                        viewModel.getCustomerUsers(this@ManageTeamFragment, SBSFoundation.auth)
                        // Any recorded action other than "invitation_cancel", including none,
                        // shows the removed message.
                        showToast(LowCodeController.PACKAGE.FOUNDATION, if (viewModel.selectedInvitationAction == "invitation_cancel") "invitation_cancelled" else "invitation_removed")
                    }

                    Resource.STATUS.ERROR -> handleError(
                        resource.error as? SBSFoundationException,
                        LowCodeController.PACKAGE.FOUNDATION,
                        resource.status
                    )

                    Resource.STATUS.LOADING -> setBlurEnabled(true)
                    else -> {}
                }
            }

            // first holds the users and second the screen DTO. While either is null nothing is
            // drawn.
            mediator.observe(viewLifecycleOwner) { data ->
                data.first?.let { customerUsers ->
                    data.second?.let { screenDTO ->
                        createUI(customerUsers, screenDTO)
                    }
                }
            }

            // The activity finishes on every error event. The bottom layout is shown and the error
            // handled only when the error is an SBSFoundationException.
            errorEvent.observe(viewLifecycleOwner) { resource ->
                (resource.error as? SBSFoundationException)?.let {
                    bottomLayout?.setVisibility(View.VISIBLE)
                    handleError(it, LowCodeController.PACKAGE.FOUNDATION, resource.status)
                }
                activity?.finish()
            }
        }
    }

    private fun loadTeam() {
        setBlurEnabled(true)
        viewModel.getCustomerUsers(this@ManageTeamFragment, SBSFoundation.auth)
    }

    private fun createUI(customerUsers: CustomerUsers, screenDTO: SBSScreenViewDTO) {
        // A new provider is built on each render so that the tap and button callbacks act on the
        // current users.
        val dataProvider = ManageTeamDataProvider(
            customerUsers = customerUsers,
            sbsFoundationAuth = SBSFoundation.auth,
            onInvitationTapped = onInvitationTapped(),
            onTeamTapped = onTeamTapped(),
            topButtonAction = ::OnButtonClicked,
            bottomButtonAction = null
        )
        // Without a context the factory is null, so no header, list or bottom views are created,
        // although the bottom layout is still shown.
        val factory = context?.let {
            SBSFoundationViewModelFactory(
                context = it,
                screenDataProvider = dataProvider,
                packageName = LowCodeController.PACKAGE.FOUNDATION
            )
        }

        // Add Header
        header?.let { headerView ->
            HeaderModel(LowCodeController.PACKAGE.FOUNDATION, headerView, context, screenDTO.header).render()
            configureHeaderNavigation()
        }

        // Add Views
        val views = screenDTO.contents
        listContainer?.removeAllViews()
        // Each non-empty view gets a spacer placed before it. Empty views are skipped and get no
        // spacer, so views A, empty, C become space, A, space, C.
        factory?.createViews(views)?.forEach {
            if (it.isEmptyView()) return@forEach
            context?.let {
                addToListContainer(createSpace(it))
            }
            addToListContainer(it)
        }

        // Add Bottom Views
        screenDTO.bottomElements?.let { bottomViews ->
            contentView?.removeAllViews()
            // Horizontal padding is set to zero while the top and bottom padding are kept. When
            // bottomElements is null, the content view keeps its earlier children.
            contentView?.let {
                it.setPaddingRelative(0, it.paddingTop, 0, it.paddingBottom)
            }
            factory?.createViews(bottomViews)
                ?.forEach {
                    addToContentView(it)
                }
        }

        bottomLayout?.setVisibility(View.VISIBLE)
        // Ends the blur started by loadTeam or refreshContent.
        setBlurEnabled(false)
    }

    /**
     * If the action cannot be routed, nothing happens. A routed screen goes through the result
     * launcher, so a successful return reloads the team.
     */
    private fun OnButtonClicked(action: String) {
        FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(
            requireActivity(),
            action
        )?.let { resultLauncher.launch(it) }
    }

    private fun onInvitationTapped(): (CustomerUsers.Invitation) -> Unit = { invitation ->
        val status = invitation.status.lowercase()
        when {
            status == "pending" -> {
                // The ID is the bottom component that the flyout omits for this status.
                fetchFlyoutForInvitation(arrayListOf("invitation-remove-button-default"), invitation)
            }

            status == "expired" -> {
                fetchFlyoutForInvitation(arrayListOf("invitation-cancel-button-default"), invitation)
            }

            else -> Unit
        }
    }

    private fun onTeamTapped(): (CustomerUsers.User) -> Unit = {
        resultLauncher.launch(
            Intent(
                requireActivity(),
                ManageRoleActivity::class.java,
            ).putExtra("user_data", it)
        )
    }

    private fun fetchFlyoutForInvitation(bottomComponentsToRemove: ArrayList<String>, invitation: CustomerUsers.Invitation) {
        // Clears earlier observers so that a flyout fetched for an earlier invitation does not
        // open with stale data. The new observer captures the tapped invitation.
        viewModel.flyoutEvent.removeObservers(viewLifecycleOwner)
        viewModel.flyoutEvent.observe(viewLifecycleOwner) { screenContentView ->
            showFlyout(screenContentView, invitation)
        }
        setBlurEnabled(true)
        viewModel.fetchFlyout(bottomComponentsToRemove)

    }

    private fun showFlyout(screenContentView: SBSScreenViewDTO?, invitation: CustomerUsers.Invitation) {
        setBlurEnabled(false)
        val manageInvitationsFragment = SBSBottomSheetFragment()
        activity
        context?.let {
            // Remove and cancel close the sheet and record the action for the toast. They delete
            // only when the invitation has a uid, and the result arrives on resourceLiveData.
            val dataProvider = ManageInvitationDataProvider(invitation) { action ->
                when (action) {
                    "invitation_remove", "invitation_cancel" -> {
                        manageInvitationsFragment.dismiss()
                        viewModel.selectedInvitationAction = action
                        invitation.uid?.let { viewModel.deleteInvitation(this@ManageTeamFragment, SBSFoundation.auth, it) }
                    }

                    else -> {
                        // Other actions start an activity without a result, so the team is not
                        // reloaded afterwards.
                        context?.let {
                            FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(
                                it,
                                action
                            )?.let { startActivity(it) }
                        }
                    }
                }
            }
            SBSFoundationViewModelFactory(it, dataProvider, LowCodeController.PACKAGE.FOUNDATION).let { viewModelFactory ->
                FlyoutContentView(it, null, screenContentView, viewModelFactory)
            }
        }?.let { manageInvitationsFragment.showWithContent(it, parentFragmentManager, "manage_invitation") }
        // The header text is used as a localization key for the sheet title.
        screenContentView?.header?.title?.text?.let {
            manageInvitationsFragment.setTitle(LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, it))
        }
    }

    companion object
}
