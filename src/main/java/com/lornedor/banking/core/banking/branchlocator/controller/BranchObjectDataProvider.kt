/*
 * Resolves branch placeholder keys to the title, distance text and description; the distance is
 * empty without a location, and any other key gives an empty string.
 */
package com.lornedor.banking.core.banking.branchlocator.controller

import android.location.Location
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class BranchObjectDataProvider(
    private val branch: Branch,
    private val location: Location?,
    private val distanceUnit: DistanceUnit
) : ObjectDataProvider {
    override fun getValue(key: String): String = when(key) {
        "branch.title" -> branch.title
        "branch.proximity" -> branch.describeDistance(distanceUnit, location).orEmpty()
        "branch.description" -> branch.description
        else -> ""
    }
}
