/*
 * Shows the send-invite screen: roles load first, then the screen layout, and header, content and
 * footer views are built from both. The data provider created in initUi holds the roles and form
 * views; selecting an option stores the chosen role, and the top button sends the form to
 * handleAction. A send posts the form values, the selected role's tag and the user's customer id.
 * On success the fragment shows a toast, returns RESULT_OK and closes the activity. Blur covers
 * the screen while requests and view building run.
 */
package com.lornedor.foundation.sme.invite.view

import android.app.Activity
import android.os.Bundle
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.sme.invite.data.SendInviteDataProvider
import com.lornedor.foundation.sme.invite.data.entity.SMERoleEntityData
import com.lornedor.foundation.sme.invite.viewmodel.SendInviteViewModel
import androidx.lifecycle.MutableLiveData
import org.koin.android.ext.android.inject

class SendInviteFragment: MainFragment() {

    private val viewModel: SendInviteViewModel by inject()
    private var dataProvider: SendInviteDataProvider? = null
    private var selectedRole: SMERoleEntityData? = null

    override fun setContentPadding(
        _leftPadding: Int?,
        _rightPadding: Int?,
        _bottomPadding: Int?,
        _topPadding: Int?
    ) {
        // Left and right padding are replaced with null, and only the bottom and top values reach
        // the base class.
        super.setContentPadding(null, null, _bottomPadding, _topPadding)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        // Only roles are requested here; the screen layout is requested later by fetchScreen, once
        // the roles have arrived.
        viewModel.loadRoles(this, baseViewModel.singleLiveEvent)
    }

    private fun observeViewModel() {
        observeSmeRoles()
        observeSendInvitation()
    }

    private fun observeSmeRoles() {
        // The loaded value is used as the role list. A value that is not a List, including null,
        // gives an empty list, so the screen still builds, just with no roles.
        @Suppress("UNCHECKED_CAST")
        (viewModel.rolesResult as MutableLiveData<Resource<Any?>>).observeWithCallbacks(
            this,
            onLoaded = { fetchScreen(it as? List<*> ?: emptyList<Any>()) },
            onLoading = { setBlurEnabled(true) },
            onFinishLoading = { setBlurEnabled(false) },
            onGenericError = { showErrorDialog(it) },
            onOfflineError = { resolveErrorHandler(PACKAGE.FOUNDATION)(it ?: Throwable()) }
        )
    }

    private fun observeSendInvitation() {
        // Success shows a confirmation toast and closes the hosting activity. Generic errors go to
        // handleError, and offline errors go to the shared offline handler.
        @Suppress("UNCHECKED_CAST")
        (viewModel.inviteResult as MutableLiveData<Resource<Any?>>).observeWithCallbacks(
            this,
            onLoaded = {
                showToast(PACKAGE.FOUNDATION, "sme_invitation_sent")
                requireActivity().apply {
                    // RESULT_OK lets the activity that launched this one know that an invite was
                    // sent before it finishes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            },
            onLoading = { setBlurEnabled(true) },
            onFinishLoading = { setBlurEnabled(false) },
            onGenericError = {
                handleError(it as? SBSFoundationException, PACKAGE.FOUNDATION, Resource.STATUS.ERROR)
            },
            onOfflineError = { resolveErrorHandler(PACKAGE.FOUNDATION)(it ?: Throwable()) }
        )
    }

    private fun fetchScreen(smeRoles: List<*>) {
        // The layout observer is attached only after the roles are known, so initUi always gets
        // the layout and the role list together. The blur turned on below is turned off at the end
        // of initUi.
        viewModel.screenLiveData.observe(this) { screenDto -> initUi(screenDto, smeRoles) }
        setBlurEnabled(true)
        viewModel.loadData()
    }

    private fun initUi(screenDTO: SBSScreenViewDTO?, smeRoles: List<*>) {
        // A null layout builds nothing.
        screenDTO ?: return
        val vmFactory =
            SBSFoundationViewModelFactory(
                requireContext(),
                createDataProvider(smeRoles).also { dataProvider = it },
                PACKAGE.FOUNDATION,
            )

        // Header
        this.header?.let { headerView ->
            HeaderModel(
                PACKAGE.FOUNDATION,
                headerView,
                requireActivity(),
                screenDTO.header
            ).render()
            // Header navigation is set up only when a header view exists.
            configureHeaderNavigation()
        }

        val contents = screenDTO.contents
        // Contents
        this.listContainer?.removeAllViews()
        // A smaller spacer starts the list, and each content view is followed by a default spacer.
        // For example, two contents give: small spacer, view, spacer, view, spacer.
        this.addToListContainer(requireActivity().createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.SMALLER))
        vmFactory.createViews(contents).forEach {
            addToListContainer(it)
            this.addToListContainer(requireActivity().createSpace())
        }

        // Footer
        val bottomElements = screenDTO.bottomElements
        // The footer area is cleared and rebuilt only when the layout has bottom elements.
        // Otherwise its current children stay.
        if (bottomElements != null) {
            this.contentView?.removeAllViews()
            vmFactory.createViews(bottomElements).forEach { this.addToContentView(it) }
        }

        setBlurEnabled(false)
    }

    private fun showErrorDialog(error: Throwable?) {
        showError(Resource.STATUS.ERROR, error as? SBSFoundationException, PACKAGE.FOUNDATION)
    }

    private fun createDataProvider(smeRoles: List<*>): SendInviteDataProvider =
        SendInviteDataProvider(
            dataLiveData = MutableLiveData<Map<String, Any?>>(),
            optionSelectedAction = {
                if (it is SMERoleEntityData) {
                    // Selections that are not roles are ignored, so selectedRole keeps its last
                    // value. It stays null until a role is picked.
                    selectedRole = it
                }
            },
            topButtonAction = ::handleAction,
            bottomButtonAction = null,
            smeRoles = smeRoles
        )

    private fun handleAction(destination: String) {
        if (destination == "send_invite_form") {
            // If there is no provider yet, or collectFormValues returns null, nothing is sent.
            val formData = dataProvider?.collectFormValues(true)

            if (formData == null) {
                return
            }

            // roles is null when no role has been selected. customerID is null when there is no
            // user info.
            viewModel.sendInvite(
                this,
                formData,
                baseViewModel.singleLiveEvent,
                roles = selectedRole?.getTag(),
                customerID = SBSFoundation.instance.auth.userInfo?.optString("customer_id"),
            )
        } else {
            // Try to navigate
            FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(requireActivity(), destination)?.let {
                // Any other destination is resolved to an intent. If no intent is found, the
                // action does nothing.
                startActivity(it)
            }
        }
    }

}
