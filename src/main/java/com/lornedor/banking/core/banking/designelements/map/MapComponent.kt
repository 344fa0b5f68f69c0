/*
 * Draws tappable markers on a Google map, keeps track of one selected marker and centres the
 * camera on device location results. Each map Marker stores its MapMarker in its tag, which lets
 * clicks and focusMarker lead back to items. Selection swaps icons between the first (normal) and
 * second (selected) colour name in markerColors and then notifies markerSelectedListener.
 */
package com.lornedor.banking.core.banking.designelements.map

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.lornedor.banking.R
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

/**
 * ************************************************************************
 *
 * MapComponent
 *
 * This class configures and populates markers on the map.
 * It also requests the latest known and current location.
 *
 */

@SuppressLint("MissingPermission")
class MapComponent(
    private val context: Context,
    private val map: GoogleMap,
    private val locationManager: MapLocationManager,
    private val markerColors: Pair<String?, String?>,
    markers: List<MapMarker>?,
    private val markerSelectedListener: ((MapMarker) -> Unit)?

) {


    /**
     * Only markers the map actually added, in input order; focusMarker searches this list by tag.
     */
    private val markers = mutableListOf<Marker>()
    /**
     * At most one marker is selected at a time; null means none.
     */
    private var selectedMarker: Marker? = null

    init {

        // Registered before setupMarkers, which requests a location whose result is delivered to
        // this callback.
        locationManager.setLocationCallback(::locationListener)
        setupMarkers(markers)
    }

    /**
     * ************************************************************************
     *
     * Location result listener
     *
     * Centers the camera on the location returned by the location manager.
     *
     */
    private fun locationListener(location: Location?) {

        centerCamera(location)
    }

    /**
     * Rebuilds the icon from the marker drawable. It tints the drawable with the mapped colour (a
     * null name keeps the drawable's own colour), draws it onto an ARGB bitmap of its intrinsic
     * size and sets that bitmap as the icon. If the drawable can't be loaded, the marker keeps its
     * current icon.
     */
    private fun updateMarkerIcon(marker: Marker, selected: Boolean) {
        val drawable = AppCompatResources.getDrawable(context,R.drawable.map_marker)
            ?: return
        val colorName = if (selected) markerColors.second else markerColors.first
        if (colorName != null) {
            drawable.setTint(SBSColorMapper.getColor(colorName))
        }

        val bitmap = android.graphics.Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            android.graphics.Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)

        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    /**
     * ************************************************************************
     *
     *
     * centerCamera
     *
     * This function sets the current camera
     *position on the map
     *
     */

    private fun centerCamera(location:Location?) {
        // A null result, such as when no location could be found, leaves the camera where it is.
        if (location == null) {
            return
        }
        map.moveCamera(
            com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                com.google.android.gms.maps.model.LatLng(
                    location.latitude,
                    location.longitude
                ), 15f
            )
        )
    }

    private fun clearSelection() {
        selectedMarker?.let { updateMarkerIcon(it, false) }
        selectedMarker = null
    }

    /**
     * Resets the previous selection first so only one marker shows the selected colour; the tag
     * cast relies on addMarkers having stored a MapMarker in every added marker.
     */
    private fun selectMarker(marker: Marker) {
        selectedMarker?.let { updateMarkerIcon(it, false) }
        updateMarkerIcon(marker, true)
        selectedMarker = marker
        markerSelectedListener?.invoke(marker.tag as MapMarker)
    }

    private fun setupMarkers(markers: List<MapMarker>?) {
        addMarkers(markers)
        setupBasedOnPermission()
        map.uiSettings.isMapToolbarEnabled = false
        map.setOnMapClickListener { clearSelection() }
        // Returning false keeps the map's default move-to-my-location behaviour; passing true lets
        // the permission requester route to settings.
        map.setOnMyLocationButtonClickListener {
            locationManager.requestLocation(true)
            false
        }
    }

    /**
     * ************************************************************************
     *
     * Adds a marker for each item and fits the camera to show all of them.
     *
     */

    private fun addMarkers(markersToAdd: List<MapMarker>?) {
        // Null input adds nothing and also leaves no marker click listener set.
        if (markersToAdd == null) return
        val boundsBuilder = com.google.android.gms.maps.model.LatLngBounds.Builder()
        var hasBounds = false
        for (mapMarker in markersToAdd) {
            val markerOptions =
                com.google.android.gms.maps.model.MarkerOptions().position(mapMarker.getPosition())
            // A marker the map fails to add is skipped and left out of the bounds.
            val marker = map.addMarker(markerOptions) ?: continue
            updateMarkerIcon(marker, false)
            marker.tag = mapMarker
            boundsBuilder.include(mapMarker.getPosition())
            hasBounds = true
            this.markers.add(marker)
        }

        // Fits all added markers with 90 px padding; when none were added, the camera stays put.
        if (hasBounds) {
            map.moveCamera(
                com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(),
                    90
                )
            )
        }

        map.setOnMarkerClickListener {
            selectMarker(it)
            // Returning true consumes the click, so the map's default info window and camera move
            // don't happen.
            true
        }
    }

    /**
     * Without permission, a LocationSource whose activate and deactivate do nothing is installed,
     * so the my-location layer receives no fixes; with permission, null restores the default
     * source. requestLocation then prompts for permission or location services as needed.
     */
    private fun setupBasedOnPermission() {
        val hasPermission: Boolean = locationManager.hasLocationPermission()

        SBSLogger.debug(TAG_TITLE, "setupBasedOnPermission() isGranted = $hasPermission")

        map.setLocationSource(
            if (!hasPermission) object : com.google.android.gms.maps.LocationSource {
                override fun activate(value: com.google.android.gms.maps.LocationSource.OnLocationChangedListener) {
                }

                override fun deactivate() {
                }
            } else null
        )
        @Suppress("MissingPermission")
        map.isMyLocationEnabled = true
        locationManager.requestLocation()
    }

    fun onPermissionGranted() {
        // Reruns setup only when both location permissions are now held; otherwise nothing
        // happens.
        if (locationManager.hasLocationPermission()) setupBasedOnPermission()
    }

    fun focusMarker(marker: MapMarker) {
        // Matching uses equals on the tag, so the given MapMarker must equal one passed at
        // construction; with no match nothing happens.
        val foundMarker = markers.firstOrNull { it.tag == marker } ?: return
        selectMarker(foundMarker)
        map.animateCamera(
            com.google.android.gms.maps.CameraUpdateFactory.newLatLng(
                foundMarker.position
            )
        )
    }

    companion object {
        private const val TAG_TITLE = "MapComponent"
    }

}
