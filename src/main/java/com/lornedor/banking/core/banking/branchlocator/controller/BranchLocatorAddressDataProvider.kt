/*
 * Supplies a banking flyout screen for one branch, passing the action handler, default text key
 * and an object data provider to FlyoutButtonProvider. Unless another is given, that provider is a
 * BranchObjectDataProvider built from the same branch, location and unit, so branch keys resolve.
 * The label subtitle is the inherited default text key.
 */
package com.lornedor.banking.core.banking.branchlocator.controller

import android.location.Location
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class BranchLocatorAddressDataProvider(
    private val distanceUnit: DistanceUnit,
    private val branch: Branch,
    private val location: Location?,
    defaultTextKey: String? = null,
    objectDataProvider: ObjectDataProvider? = BranchObjectDataProvider(branch, location, distanceUnit),
    handleAction: (String) -> Unit
) : FlyoutButtonProvider(
    LowCodeController.PACKAGE.BANKING,
    handleAction,
    objectDataProvider = objectDataProvider,
    defaultTextKey = defaultTextKey
), LabelScreenDataProvider {

    override val labelSubtitle: String?
        get() = defaultTextKey
}
