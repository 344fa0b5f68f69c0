/*
 * Hosts a Google map for a low-code screen and links it to the provider's shared event flow.
 * Construction adds a container, commits a SupportMapFragment into it and, once the map is ready,
 * builds a MapComponent with the provider's markers; the bottom button is added only after the map
 * has loaded. While attached, the view collects the shared flow to focus markers and react to
 * permission or location-service changes. It also emits marker selections, button actions and
 * permission requests into that same flow.
 */
package com.lornedor.banking.application.banking.designElements.map

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.SupportMapFragment
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.designelements.entities.lowcode.MapModelProps
import com.lornedor.banking.core.banking.designelements.map.MapComponent
import com.lornedor.banking.core.banking.designelements.map.MapLocationManager
import com.lornedor.banking.core.banking.designelements.map.MapMarker
import com.lornedor.components.atoms.SBSButton
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

//region view manager
class MapView(
    private val props: MapModelProps,
    private val provider: MapDataProvider,
    private val ctx: Context
) : ConstraintLayout(ctx) {

    /**
     * Set only in the getMapAsync callback; every use goes through ?., so events that arrive
     * before the map is ready do nothing.
     */
    private var component: MapComponent? = null
    /**
     * Collector of the current attachment; replaced on each attach and cancelled on detach.
     */
    private var eventsJob: Job? = null
    /**
     * The requester turns permission needs into PermissionRequested events, so prompting is left
     * to whoever collects the flow.
     */
    private val locationManager = MapLocationManager(ctx, createPermissionRequester())

    /**
     * Returns null when props define no bottom button; otherwise returns a full-width button
     * pinned to the parent's bottom, with horizontal and bottom margins taken from dimension
     * resources.
     */
    private fun createButton(): SBSButton? {
        val bottomButton = this.props.bottomButton ?: return null
        return SBSButton(context, null).apply {
            text = BankingLowcodeHelper.localizeText(bottomButton.text)
            UniqueLocatorUtils.setUniqueLocator(this, bottomButton.text)
            val style = SBSButton.ButtonStyle.fromKey(bottomButton.variant)
            // When fromKey yields null, the button keeps its default style.
            style?.let(::setButtonStyle)

            setOnClickListener { handleAction(this@MapView.props.bottomButton?.action) }
            layoutParams = ConstraintLayout.LayoutParams(
                /* width = */ ViewGroup.LayoutParams.MATCH_PARENT,
                /* height = */ ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                val paddingH = resources.getDimensionPixelSize(R.dimen.banking_horizontal_margin)
                // The top margin is copied from any params the button already has, else 0.
                val lp = layoutParams as? MarginLayoutParams
                it.setMargins(paddingH, lp?.topMargin ?: 0, resources.getDimensionPixelSize(R.dimen.banking_horizontal_margin), resources.getDimensionPixelSize(R.dimen.banking_map_margin_bottom))
            }
        }
    }

    private fun handleAction(action: String?) {
        // A button with no action emits nothing.
        action ?: return
        // The last known location is attached as it is, so it may be null.
        provider.eventProvider.tryEmitEvent(MapEvent.HandleAction(action, locationManager.lastLocation))
    }

    private fun listenEvents() {
        // Null until the view is attached to a lifecycle owner, which is why this runs from
        // onAttachedToWindow. Collection ends on detach or when that owner's scope is cancelled.
        val owner = this.findViewTreeLifecycleOwner()
        // Cancelling the previous collector first keeps a re-attach from running two collectors on
        // the same flow.
        eventsJob?.cancel()
        eventsJob = owner?.lifecycleScope?.launch {
            provider.eventProvider.sharedFlow.collect { event ->
                when (event) {
                    is MapEvent.MarkerSelected -> {

                    }
                    is MapEvent.SelectMarker -> {
                        component?.focusMarker(event.marker)
                    }
                    is MapEvent.PermissionRequestedNotify -> {
                        component?.onPermissionGranted()
                    }

                    is MapEvent.LocationServiceToggled -> {
                        locationManager.onLocationServicesEnabled()
                    }

                    is MapEvent.MyLocationClickNotify -> {
                        onMyLocationClick()
                    }

                    else -> {}
                }
            }
        }
    }

    private fun markerSelectedListener(marker: MapMarker): Boolean {
        // The Boolean from tryEmitEvent is handed back to MapComponent as the marker listener's
        // result.
        return provider.eventProvider.tryEmitEvent(MapEvent.MarkerSelected(marker, locationManager.lastLocation))
    }

    private fun onMyLocationClick() {
        val hasPermission = locationManager.hasLocationPermission()
        if (!hasPermission) {
            // request permission
            val requester = createPermissionRequester()
            // Emits PermissionRequested with navigateSettings set to true.
            requester(true)
        } else {
            component?.onPermissionGranted()
        }
    }

    private fun populateUi() {
        // A generated id lets the fragment transaction target this container.
        val containerId = View.generateViewId()
        addView(FrameLayout(ctx).apply {
            id = containerId
        })
        val mapFragment = SupportMapFragment.newInstance()

        // The map fragment is committed into the container only when the context is a
        // FragmentActivity.
        if (ctx is FragmentActivity) {
            ctx.supportFragmentManager.beginTransaction().also {
                it.replace(containerId, mapFragment)
                it.commit()
            }
        }

        mapFragment.getMapAsync { map ->
            this.component =
                MapComponent(ctx, map, locationManager, (props.markerDefaultColor to props.markerSelectedColor), provider.markers, ::markerSelectedListener)
            // Adding the button after the map loads places it after the map container in child
            // order, so it draws on top of the map.
            map.setOnMapLoadedCallback {
                this.createButton()?.let(::addView)
            }
        }
    }
    //endregion

    private fun createPermissionRequester(): (navigateToSettings: Boolean) -> Unit {
        return { navigateToSettings: Boolean ->
            provider.eventProvider.tryEmitEvent(MapEvent.PermissionRequested(navigateToSettings))
        }
    }

//region view init
    init {
        // Runs after the property initializers above, so locationManager already exists when the
        // map callback passes it to MapComponent.
        populateUi()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listenEvents()
    }

    override fun onDetachedFromWindow() {
        // Stops the collector so a detached view no longer handles events; a later attach starts a
        // new one.
        eventsJob?.cancel()
        eventsJob = null
        super.onDetachedFromWindow()
    }
//endregion

    companion object {

    }
}
