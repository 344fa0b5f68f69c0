/*
 * Shows a profile screen built from three values that the view model combines: a customer, a
 * screen layout DTO and a list of access profiles. In onViewCreated the fragment reads a source
 * package from the hosting activity's intent, starts its observers, then turns blur on and asks
 * the view model to load. Once all three values are non-null, refreshUi rebuilds the header, the
 * list content and the bottom elements, then turns blur off. Row taps and action strings are
 * resolved through FoundationRoutingActionIntent. When that gives no intent, logout and
 * create_profile are handled locally.
 */
package com.lornedor.foundation.profile.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO.AccessProfile
import com.lornedor.foundation.data.network.entity.customer.Customer
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ProfileDataProvider
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.profile.viewmodel.UserProfileViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Profile screen — lean renderer + intent router.
 *
 * Data preparation lives in [UserProfileViewModel].
 * The only concerns here are:
 *   1. Observe ViewModel data and render the UI via the view-model factory.
 *   2. Wire click events to the correct activity/navigation targets.
 */
class ProfileFragment : MainFragment() {

    /**
     * Resolved lazily through Koin's viewModel delegate.
     */
    private val viewModel by viewModel<UserProfileViewModel>()

    // ── Source provided by hosting activity via Intent extra ────────
    private var source: LowCodeController.PACKAGE = LowCodeController.PACKAGE.BANKING

    private fun observeData() {
        // Partial emissions are skipped, so nothing renders until customer, screen DTO and access
        // profile are all non-null. Until then the blur set in loadProfile stays on.
        viewModel.getCombinedLiveData().observe(viewLifecycleOwner) { (customer, screenDTO, accessProfile) ->
            if (customer != null && screenDTO != null && accessProfile != null) {
                refreshUi(customer, screenDTO, accessProfile)
            }
        }
        // Only SBSFoundationException errors reach handleError, and they are always reported under
        // the FOUNDATION package whatever the current source is. Other exception types are not
        // handled here.
        viewModel.getErrorEvent().observe(viewLifecycleOwner) { exception ->
            (exception as? SBSFoundationException)?.let {
                handleError(it, LowCodeController.PACKAGE.FOUNDATION, Resource.STATUS.ERROR)
            }
        }
    }

    private fun loadProfile() {
        // Blur is cleared only at the end of refreshUi, after a full render.
        setBlurEnabled(true)
        // Runs after onViewCreated has read the intent extra, so the view model gets the source
        // taken from the intent rather than the BANKING default.
        viewModel.initialize(this, baseViewModel.getLoadingEvent(), source)
    }

    // ──────────────────────────────────────────────────────────────
    // Row-tap handler factory
    // ──────────────────────────────────────────────────────────────

    private fun createRowTapHandler(accessProfile: List<AccessProfile>): (RowDetail, Int) -> Unit {
        // The row position is ignored. The row's subtitle is the action key, so rows with a null
        // subtitle do nothing.
        return { row, _ ->
            row.subtitle?.let {
                val actionIntent = FoundationRoutingActionIntent(getSource())
                actionIntent.getIntent(requireContext(), it)?.also { newIntent ->
                    if (it == "select_profile") {
                        newIntent.putParcelableArrayListExtra(
                            "access_profile",
                            ArrayList(accessProfile)
                        )
                    }
                    // When getIntent returns null the tap is a no-op. Unlike handleAction, this
                    // path has no local fallback.
                    startActivity(newIntent)
                }
            }
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Action routing
    // ──────────────────────────────────────────────────────────────

    private fun handleAction(action: String) {
        val actionIntent = FoundationRoutingActionIntent(source)
        // Because also returns the intent it started, the run block executes only when getIntent
        // yields null.
        actionIntent.getIntent(requireContext(), action)?.also { startActivity(it) }
            ?: run {
                // The logout click is tracked before initLogout starts the logout. Unmatched
                // actions fall through and do nothing.
                if (action == "logout") {
                    viewModel.trackLogoutConfirmClick()
                    initLogout()
                } else if (action == "create_profile") {
                    // The selected access profile's customerId is passed as the request code and
                    // can be null when no profile is selected.
                    NavigationUtility.navigateToScreenWithDefaults(
                        requireContext(),
                        NavigationUtility.Screen.USER_ONBOARDING,
                        includeToken = false,
                        clearTop = true,
                        forResult = false,
                        requestCode = viewModel.findSelectedAccessProfile()?.customerId
                    )
                }
            }
    }

    // ──────────────────────────────────────────────────────────────
    // Rendering
    // ──────────────────────────────────────────────────────────────

    private fun refreshUi(
        customer: Customer,
        screenDTO: SBSScreenViewDTO,
        accessProfile: List<AccessProfile>
    ) {
        val customerEntity = viewModel.toCustomerEntity(customer)
        // Both parts of the returned pair are used. first becomes the provider's profileItems, and
        // second is the list of DTOs rendered into the list container. The customer id comes from
        // the auth store.
        val profileResult = viewModel.pairProfileWithDtos(
            accessProfile = accessProfile,
            customerId = SBSFoundation.auth.getValue("customer_id"),
            dtos = screenDTO.contents
        )

        // Contact-us clicks go to showContactUsFlyout. Action clicks and application-settings
        // clicks share handleAction.
        val entity = ProfileDataProvider(
            customer = customerEntity,
            contactUsClick = { action -> showContactUsFlyout(action) },
            actionClick = { action -> handleAction(action) },
            applicationSettingsClicked = { action -> handleAction(action) },
            source = source,
            profileItems = profileResult.first,
            onRowTap = createRowTapHandler(accessProfile)
        )

        // This one factory renders both the list content and the bottom elements, so both see the
        // same provider callbacks.
        val factory = SBSFoundationViewModelFactory(requireContext(), entity, source)

        // ── Header ──
        header?.let {
            // Rendered only when a header view exists, and configureHeaderNavigation runs right
            // after it.
            HeaderModel(
                source,
                it,
                requireContext(),
                screenDTO.header
            ).render()
            configureHeaderNavigation()
        }

        // ── Content ──
        screenDTO.contents.let {
            // The container is cleared first so repeated emissions do not stack duplicates. One
            // spacer goes at the top, then a spacer after each view. For example, 3 views give 1 +
            // 3 + 3 = 7 children.
            listContainer?.removeAllViews()
            // top padding
            addToListContainer(createSpace(requireContext()))
            // Renders the paired DTOs from profileResult.second, not screenDTO.contents directly.
            factory.createViews(profileResult.second).forEach { view ->
                addToListContainer(view)
                // bottom padding
                addToListContainer(createSpace(requireContext()))
            }
        }

        // ── Bottom elements ──
        screenDTO.bottomElements?.let { bottomElements ->
            contentView?.removeAllViews()
            // The content view is replaced only when bottomElements is non-null. Otherwise its
            // previous children stay.
            factory.createViews(bottomElements).forEach { view ->
                addToContentView(view)
            }
        }

        // Turned off only after header, list and bottom views are all added.
        setBlurEnabled(false)
    }

    // ──────────────────────────────────────────────────────────────
    // Contact-us flyout (analytics + navigation)
    // ──────────────────────────────────────────────────────────────

    private fun showContactUsFlyout(action: String) {
        // Any other action string is ignored.
        if (action == "contact_us_screen") {
            viewModel.trackContactUsClick()
            // The flyout is shown inside the fragment's lifecycleScope.
            lifecycleScope.launch {
                ContactUsFlyout.showFlyout(requireContext(), parentFragmentManager)
            }
        }
    }

    override fun setContentPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        // Left and right padding are always discarded. Only the vertical values reach the base
        // class.
        super.setContentPadding(null, null, bottomPadding, topPadding)
    }

    /**
     * Read by the row-tap handler when it builds routing intents.
     */
    fun getSource(): LowCodeController.PACKAGE = source

    override fun onResume() {
        super.onResume()
        // The screen name is reported on every resume, not just the first.
        updateScreenName("profile_screen")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pick up the source from the hosting activity's intent
        (requireActivity().intent
            .getSerializableExtra("source") as? LowCodeController.PACKAGE)
            ?.let { source = it }

        // Observers are registered before loading begins.
        observeData()
        loadProfile()
    }

    /**
     * Named companion object with no members.
     */
    companion object ProfileAction
}
