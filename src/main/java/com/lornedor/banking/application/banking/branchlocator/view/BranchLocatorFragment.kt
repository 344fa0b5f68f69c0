/*
 * Builds the branch locator screen from a low-code screen config and wires the map's events to
 * Android permissions, settings, activities and a flyout. Startup runs onCreateView, which
 * registers the location-provider receiver and makes an empty vertical layout, then onViewCreated
 * and initViewModel, which loads the screen. When the result arrives, populateScreen adds the
 * header, takes eventProvider from a new BranchLocatorDataProvider, starts collecting its events
 * and appends the generated views. Events from the map come back through that collector, while
 * launcher results and provider broadcasts are emitted into the same provider; until
 * populateScreen sets it, these emits are skipped by the safe call.
 */
package com.lornedor.banking.application.banking.branchlocator.view

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.lornedor.banking.application.banking.branchlocator.viewmodel.BranchLocatorViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.map.MapEvent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.application.utils.wrapAppNameInDescription
import com.lornedor.banking.core.banking.branchlocator.controller.Branch
import com.lornedor.banking.core.banking.branchlocator.controller.BranchLocatorDataProvider
import com.lornedor.banking.core.banking.designelements.map.MapMarker
import com.lornedor.banking.core.common.eventprovider.FlowEventProvider
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.common.base.DialogHelper
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch

class BranchLocatorFragment : MainFragment() {

    private val logTag: String = "BranchLocatorFragment"
    /**
     * Assigned in onCreateView, so populateScreen and addHeader, which append to it, can only run
     * once the view exists.
     */
    private lateinit var linearlayout: LinearLayout

    private lateinit var viewModel: BranchLocatorViewModel
    /**
     * Null until populateScreen copies it from the data provider; all emits and the event
     * collector go through it with safe calls.
     */
    private var eventProvider: FlowEventProvider? = null

    /**
     * The granted/denied map is ignored: PermissionRequestedNotify is emitted whatever the user
     * chose, leaving the map to re-check the permission state itself. As a property initializer it
     * registers during construction, which the Activity Result API requires before the fragment is
     * started.
     */
    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {

            /* notify the map that the permission request has finished */
            this.eventProvider?.tryEmitEvent(MapEvent.PermissionRequestedNotify)

        }

    /**
     * The result code is ignored, because the user can change permissions in settings and still
     * return with a cancel code.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            /* after returning from settings, re-emit the permission requested event to check
            the state again and take action */
            this.eventProvider?.tryEmitEvent(MapEvent.PermissionRequestedNotify)
        }

    /**
     * Launched only by routeToAction for the branch list action.
     */
    private val branchListLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK with a Branch under "branch_selected" selects a marker on the
                // map; a cancel or a missing or wrong-typed extra does nothing.
                result.data?.getSerializableExtraCompat("branch_selected", Branch::class.java)
                    ?.let { branch -> this.eventProvider?.tryEmitEvent(MapEvent.SelectMarker(branch)) }
            }
        }

    /* Receiver to detect changes in location service state */
    private val locationServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // The filter already limits delivery to this action, so the check only guards against
            // a null or foreign intent.
            if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                // Lets the map react when the user switches location services on or off while the
                // screen is open.
                eventProvider?.tryEmitEvent(MapEvent.LocationServiceToggled)
            }
        }
    }

    /**
     * Registers the receiver and returns an empty layout; the real content is added later,
     * asynchronously, once the screen config loads.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        //region - Assign content view
        requireActivity().registerReceiver(
            this.locationServiceReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ACCESS_FINE_LOCATION,
            null
        )

        // Vertical, so the app bar added first by addHeader sits on top and the design element
        // views follow in the order the factory returns them.
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        this.linearlayout = layout
        return layout
        //endregion

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.initViewModel()
    }

    /**
     * The ViewModel is scoped to the fragment, while the observer uses viewLifecycleOwner and is
     * dropped with the view. The observer is attached before loadScreen so the loaded result is
     * not missed.
     */
    private fun initViewModel() {

        this.viewModel = ViewModelProvider(this).get(BranchLocatorViewModel::class.java)

        this.viewModel.result.observe(this.viewLifecycleOwner) { result ->

            this.setBlurEnabled(false)

            // The result pairs the screen DTO with the map markers; blur is cleared in both
            // branches, so a null screen leaves an empty, unblurred layout with only an error
            // logged.
            result.first?.let { page ->

                /* once the screen is loaded, populate the ui */
                this.populateScreen(
                    screenContentView = page,
                    markersList = result.second
                )

            } ?: kotlin.run {
                SBSLogger.error(
                    this@BranchLocatorFragment.logTag,
                    "initViewModel: unable to populate ui for null screen json for branch locator screen"
                )
            }

        }

        /* apply blur since we are going to load the screen */
        this.setBlurEnabled(true)

        /* load the branch locator screen json config */
        this.viewModel.loadScreen(this@BranchLocatorFragment.requireContext())

    }

    override fun refreshContent() {
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, including returns from the settings and branch list
        // activities.
        updateScreenName("branch_locator")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses requireActivity, so this assumes the fragment is still attached when its view is
        // destroyed.
        requireActivity().unregisterReceiver(this.locationServiceReceiver)
    }

    /**
     * Order matters: the header goes in first to sit at the top, and eventProvider must be set
     * before listenDesignElementEvents, whose collector reads it; a null markersList becomes an
     * empty list.
     */
    private fun populateScreen(
        screenContentView: SBSScreenViewDTO,
        markersList: List<MapMarker>?
    ) {

        /* add header section of the screen */
        this.addHeader(screenContentView)

        /* creating data provider instance */
        val dataProvider = BranchLocatorDataProvider(markersList.orEmpty()).also {
            this.eventProvider = it.eventProvider
        }

        /* listen to the events */
        this.listenDesignElementEvents()

        /* instantiate view-model-factory */
        val binding = BankingViewModelFactory(
            context = this@BranchLocatorFragment.requireContext(),
            screenDataProvider = dataProvider
        )

        /* create views and bind them with their related view-models */
        val views = binding.createViews(dtos = screenContentView.contents)

        /* adding them to the parent linear layout */
        views.forEach { view -> this.linearlayout.addView(view) }

    }

    /**
     * This method handles a permission request emitted by the map
     */
    private fun handlePermissionRequest(goToSettings: Boolean) {

        // When settings navigation is not requested, both fine and coarse location are asked for
        // in one system dialog.
        if (!goToSettings) {
            /* show permission dialog */
            this.locationPermissionLauncher.launch(
                arrayOf(
                    ACCESS_FINE_LOCATION,
                    ACCESS_COARSE_LOCATION
                )
            )
        } else {
            this.showGoToSettingsDialog()
        }
    }

    /**
     * This method shows the need to use go to settings flow dialog
     */
    private fun showGoToSettingsDialog() {

        // The app's visible label is put into the dialog title.
        val appName = this@BranchLocatorFragment.requireContext()
            .packageManager
            .getApplicationLabel(this@BranchLocatorFragment.requireContext().applicationInfo)

        // The title text is localized with the app name as its argument and then passed, with the
        // name again, to wrapAppNameInDescription.
        val title = wrapAppNameInDescription(BankingLowcodeHelper.localizeText(
            "branch_locator_go_to_settings_title",
            appName.toString()
        ), appName.toString())

        val description =
            BankingLowcodeHelper.localizeText(textId = "branch_locator_go_to_settings_description")
        val okButton =
            BankingLowcodeHelper.localizeText(textId = "payments_go_to_settings_button")
        val cancelButton = BankingLowcodeHelper.localizeText(textId = "global_cancel")

        // Only the positive button leads anywhere: it opens this app's details page through
        // settingsLauncher, so returning triggers a re-check. Cancel just dismisses and emits
        // nothing, so the map gets no notify event in that case.
        DialogHelper

            .showDialog(
                context = this@BranchLocatorFragment.requireContext(),
                title = title,
                description = description,
                positiveButtonText = okButton,
                negativeButtonText = cancelButton,
                positiveButtonListener = { dialogInterface: DialogInterface, _ ->
                    dialogInterface.dismiss()

                    val intent = Intent()

                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts(
                        "package",
                        this@BranchLocatorFragment.requireContext().packageName,
                        null
                    )
                    intent.putExtra(
                        Settings.EXTRA_APP_PACKAGE,
                        this@BranchLocatorFragment.requireContext().packageName
                    )

                    this.settingsLauncher.launch(intent)

                },
                negativeButtonClickListener = { dialogInterface: DialogInterface, _ -> dialogInterface.dismiss() }
            )

    }

    /**
     * If RoutingActionIntent has no intent for the action, nothing happens.
     */
    private fun routeToAction(action: String, userLocation: Location?) {

        RoutingActionIntent.getIntent(
            context = this@BranchLocatorFragment.requireContext(),
            action = action
        )?.let { intent ->

            if (action == RoutingActionIntent.ACTION.BRANCH_LOCATOR_LIST.actionName) {

                // Only the branch list action gets extras and a result callback; every other
                // action is started plainly.
                intent.putExtra("current_location", userLocation)

                // Read from the ViewModel's current result rather than from the data provider; no
                // result or null markers gives an empty list.
                val branches =
                    this@BranchLocatorFragment.viewModel.result.value?.second ?: emptyList()

                /* only an ArrayList can be passed, anything else is sent as null */
                intent.putExtra("branches_list", branches as? ArrayList<*>)

                // The selection made in the list comes back through branchListLauncher as a
                // SelectMarker event.
                this.branchListLauncher.launch(intent)

            } else {
                this@BranchLocatorFragment.startActivity(intent)
            }
        }

    }

    private fun selectBranch(mapMarker: MapMarker, userLocation: Location?) {

        // Markers that are not a Branch are silently ignored, so neither tracking nor the flyout
        // happens for them.
        if (mapMarker !is Branch) return

        this@BranchLocatorFragment.viewModel.trackBranchDetails(
            branchName = mapMarker.name
        )

        // Launched in the fragment's scope, not the view's, so the flyout's coroutine is cancelled
        // only when the fragment itself is destroyed.
        this.lifecycleScope.launch {
            BranchLocatorAddressFlyout().show(
                branch = mapMarker,
                currentLocation = userLocation,
                context = requireContext()
            )
        }

    }

    /**
     * Wraps the low-code header in an AppBarLayout at full width and wrap-content height and
     * appends it to the root layout.
     */
    private fun addHeader(screenContentView: SBSScreenViewDTO) {

        val context = this@BranchLocatorFragment.requireContext()

        val appBar = AppBarLayout(context).apply {
            layoutParams = AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /* create header design element */
        val header = SBSHeader(this@BranchLocatorFragment.requireContext(), null).also {
            // Stored in the header property so configureHeaderNavigation and wrapToolbarHeight act
            // on this instance.
            this.header = it
        }

        /* let's create header model and bind the header */
        HeaderModel(
            packageName = LowCodeController.PACKAGE.BANKING,
            sbsHeader = header,
            context = this@BranchLocatorFragment.context,
            dto = screenContentView.header
        ).bind()

        /* make sure the header navigation config also applied here */
        this.configureHeaderNavigation()

        // Cleared after binding and navigation setup, so any menu items those steps added are
        // removed from this screen.
        header.toolbarMenu.clear()
        this.header?.wrapToolbarHeight()

        appBar.addView(
            this.header,
            AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        this.linearlayout.addView(appBar)

    }

    /**
     * Routes the three map events that need the fragment; any other event, such as the notify and
     * selection events this fragment emits itself, falls through unhandled. If eventProvider is
     * still null when the coroutine starts, nothing is collected at all.
     */
    private fun listenDesignElementEvents() {

        this@BranchLocatorFragment.viewLifecycleOwner.lifecycleScope.launch {

            // Collection runs in the view's lifecycleScope and lasts until the view is destroyed.
            this@BranchLocatorFragment.eventProvider?.sharedFlow?.collect { event ->

                when (event) {

                    is MapEvent.MarkerSelected -> {
                        this@BranchLocatorFragment.selectBranch(event.marker, event.location)
                    }

                    is MapEvent.HandleAction -> {
                        this@BranchLocatorFragment.routeToAction(event.action, event.location)
                    }

                    is MapEvent.PermissionRequested -> {
                        // navigateSettings chooses between the system permission dialog and the
                        // go-to-settings dialog.
                        this@BranchLocatorFragment.handlePermissionRequest(event.navigateSettings)
                    }

                    else -> {}

                }

            }

        }

    }
}
