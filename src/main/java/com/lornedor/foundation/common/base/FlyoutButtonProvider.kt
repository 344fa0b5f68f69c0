/*
 * Data provider for a flyout button. It supplies a package, an action, an optional object data
 * provider and a label to the low-code screen contracts.
 */
package com.lornedor.foundation.common.base

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

open class FlyoutButtonProvider( private val packageName: LowCodeController.PACKAGE,
                            override val action:  (String) -> Unit,
                            private val filterType: String? = null,
                            override var objectDataProvider: ObjectDataProvider? = null,
                            val defaultTextKey: String? = null): DataProvider(packageName), LabelScreenDataProvider, ActionScreenDataProvider {

    /**
     * The label is filterType, not defaultTextKey. It is null when no filter type was given.
     */
    override val labelText: String?
        get() = filterType
}
