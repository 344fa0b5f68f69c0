/*
 * Gson model of the locator response, holding the branch list and a distance unit that defaults to
 * kilometer when absent and is parsed on every access.
 */
package com.lornedor.banking.core.banking.branchlocator.controller

import com.google.gson.annotations.SerializedName

data class BranchLocatorDTO(
    @SerializedName("locations")
    private val locatorsList: List<Branch>,
    @SerializedName("distance_unit")
    private val _distanceUnit: String?
) {
    val distanceUnit get() = DistanceUnit.parse(_distanceUnit ?: "kilometer")

    fun getLocators() = locatorsList
}
