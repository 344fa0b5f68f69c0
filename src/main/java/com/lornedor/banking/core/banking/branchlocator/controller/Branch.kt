/*
 * Represents a branch that Gson reads from its JSON fields and that appears as a map marker at its
 * coordinates. Title and description are produced by treating the stored strings as localization
 * keys. describeDistance formats the distance from a given location in kilometers or miles.
 */
package com.lornedor.banking.core.banking.branchlocator.controller

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.designelements.map.MapMarker
import java.io.Serializable

data class Branch(
    @SerializedName("id")
    private val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("latitude")
    val lat: Double,
    @SerializedName("longitude")
    val lng: Double,
    @SerializedName("description_line_1")
    private val descriptionLine1: String,
    @SerializedName("description_line_2")
    private val descriptionLine2: String
) : MapMarker, Serializable {
    override fun getPosition(): LatLng = LatLng(lat, lng)

    val description: String
        get() = "${translate(descriptionLine1)}\n${translate(descriptionLine2)}"

    val title: String
        get() = translate(name)

    /**
     * Takes the distance in meters from distanceBetween; below 1 km it shows whole meters,
     * otherwise kilometers to two decimals, so 850 m gives 850 and 1234 m gives 1.23. A null
     * location yields null.
     */
    private fun kilometerText(location: Location?) = location?.let {
        val results = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, lat, lng, results)
        val distanceInKm = (results[0] / 1000.0)

        val text = if (distanceInKm < 1) {
            val distanceInMeters = distanceInKm * 1000
            "%.0f ${translate("global_meters_abbrev")}".format(distanceInMeters)
        } else {
            "%.2f ${translate("global_kilometers_abbrev")}".format(distanceInKm)
        }
        text
    }

    private fun milesText(location: Location?) = location?.let {
        // The cast selects the String overload of the Location constructor, since a bare null
        // would be ambiguous.
        val branchLocation = Location(null as String?).apply {
            latitude = lat
            longitude = lng
        }
        // Divides meters by meters per mile, so 3218.688 m gives 2.00.
        val distanceInMiles = it.distanceTo(branchLocation) / 1609.344

        "%.2f ${translate("global_miles_abbrev")}".format(distanceInMiles)
    }

    private fun translate(key: String) = BankingLowcodeHelper.localizeText(key)

    /**
     * METER falls through to the kilometer format.
     */
    fun describeDistance(distanceUnit: DistanceUnit, location: Location?) =
        when(distanceUnit) {
            DistanceUnit.KILOMETER -> kilometerText(location)
            DistanceUnit.MILE -> milesText(location)
            else -> kilometerText(location)
        }

    companion object {}
}
