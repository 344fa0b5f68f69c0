/*
 * A label-screen provider whose object provider and subtitle start null and are set by callers
 * after construction; it holds no other state.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class PayeeDetailsListDataProvider() : ScreenDataProvider, LabelScreenDataProvider {

    override var objectDataProvider: ObjectDataProvider? = null
    override var labelSubtitle: String? = null

}
