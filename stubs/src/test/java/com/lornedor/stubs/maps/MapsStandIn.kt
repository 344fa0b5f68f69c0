/*
 * Stand-in for the Google Play services map renderer, which Robolectric lacks (SupportMapFragment.getMapAsync never
 * calls back without it): Robolectric shadows, named in src/test/resources/robolectric.properties (tests and the start
 * run, not the app). The map fragment shows a plain grey placeholder and hands getMapAsync a real GoogleMap that keeps
 * its markers (tags, icons), camera, listeners, UI settings and location source, and calls its map-loaded callback
 * once ready. Only the members the app calls; any other call on the map's or a marker's delegate throws.
 */
package com.lornedor.stubs.maps

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.lang.reflect.Constructor
import java.lang.reflect.Proxy

/** The map fragment: a grey placeholder for the map, and its one map handed to each getMapAsync callback. */
@Implements(SupportMapFragment::class)
class ShadowSupportMapFragment {
    private val map by lazy { delegated(GoogleMap::class.java.getConstructor(IGoogleMapDelegate::class.java)) as GoogleMap }

    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = View(inflater.context).apply {
        setBackgroundColor(0xFFE5E3DF.toInt())
        minimumHeight = (300 * resources.displayMetrics.density).toInt()
    }

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) { post { callback.onMapReady(map) } }
}

/** The map: keeps what the app sets on it. */
@Implements(GoogleMap::class)
class ShadowGoogleMap {
    val markers = mutableListOf<Marker>()
    var camera: CameraUpdate? = null
    var markerClick: GoogleMap.OnMarkerClickListener? = null
    var mapClick: GoogleMap.OnMapClickListener? = null
    var myLocationButtonClick: GoogleMap.OnMyLocationButtonClickListener? = null
    @JvmField var locationSource: LocationSource? = null
    @JvmField var myLocationEnabled = false
    private val settings by lazy { delegated(UiSettings::class.java.getDeclaredConstructor(IUiSettingsDelegate::class.java), kept()) as UiSettings }

    @Implementation
    fun addMarker(options: MarkerOptions): Marker = (delegated(Marker::class.java.constructors.single { it.parameterCount == 1 }) as Marker).also {
        Shadow.extract<ShadowMarker>(it).apply { position = options.position; icon = options.icon }
        markers += it
    }

    @Implementation fun moveCamera(update: CameraUpdate) { camera = update }
    @Implementation fun animateCamera(update: CameraUpdate) { camera = update }
    @Implementation fun getUiSettings(): UiSettings = settings
    @Implementation fun setOnMarkerClickListener(listener: GoogleMap.OnMarkerClickListener?) { markerClick = listener }
    @Implementation fun setOnMapClickListener(listener: GoogleMap.OnMapClickListener?) { mapClick = listener }
    @Implementation fun setOnMyLocationButtonClickListener(listener: GoogleMap.OnMyLocationButtonClickListener?) { myLocationButtonClick = listener }
    @Implementation fun setLocationSource(source: LocationSource?) { locationSource = source }
    @Implementation fun setMyLocationEnabled(enabled: Boolean) { myLocationEnabled = enabled }
    @Implementation fun setOnMapLoadedCallback(callback: GoogleMap.OnMapLoadedCallback?) { callback?.let { post { it.onMapLoaded() } } }
}

/** A marker: its position, icon and tag. */
@Implements(Marker::class)
class ShadowMarker {
    @JvmField var position: LatLng? = null
    @JvmField var icon: BitmapDescriptor? = null
    private var tag: Any? = null

    @Implementation fun getPosition(): LatLng? = position
    @Implementation fun setIcon(icon: BitmapDescriptor?) { this.icon = icon }
    @Implementation fun getTag(): Any? = tag
    @Implementation fun setTag(tag: Any?) { this.tag = tag }
}

/** Camera updates that hold their target (a LatLng, or the bounds). */
@Implements(CameraUpdateFactory::class)
class ShadowCameraUpdateFactory {
    companion object {
        @JvmStatic @Implementation fun newLatLng(target: LatLng): CameraUpdate = update(target)
        @JvmStatic @Implementation fun newLatLngZoom(target: LatLng, zoom: Float): CameraUpdate = update(target)
        @JvmStatic @Implementation fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = update(bounds)
        private fun update(target: Any) = CameraUpdate::class.java.declaredConstructors.single { it.parameterCount == 1 }.apply { isAccessible = true }
            .newInstance(ObjectWrapper.wrap(target)) as CameraUpdate
    }
}

/** Marker icons that hold their bitmap. */
@Implements(BitmapDescriptorFactory::class)
class ShadowBitmapDescriptorFactory {
    companion object {
        @JvmStatic @Implementation fun fromBitmap(bitmap: Bitmap): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(bitmap))
    }
}

private fun post(run: () -> Unit) = Handler(Looper.getMainLooper()).post(run)

/** An instance made by [constructor] over its delegate interface, answered by [answer] (by default: none). */
private fun delegated(constructor: Constructor<*>, answer: (String, Array<out Any?>?) -> Any? = { name, _ -> throw UnsupportedOperationException("maps stand-in: $name") }): Any {
    val type = constructor.parameterTypes.single()
    val delegate = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) { "hashCode" -> System.identityHashCode(proxy); "equals" -> proxy === args?.get(0); "toString" -> "maps stand-in"; else -> answer(method.name, args) }
    }
    return constructor.apply { isAccessible = true }.newInstance(delegate)
}

/** UI settings' answers: what was set ("setX"), read back ("isX", true if never set). */
private fun kept(): (String, Array<out Any?>?) -> Any? {
    val set = mutableMapOf<String, Any?>()
    return { name, args -> if (name.startsWith("set")) { set[name.removePrefix("set")] = args?.get(0); null } else set[name.removePrefix("is")] ?: true }
}
