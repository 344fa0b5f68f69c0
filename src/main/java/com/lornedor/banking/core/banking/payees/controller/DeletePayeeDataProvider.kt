/*
 * Backs the delete-payee prompt: it carries a subtitle text key and a callback taking any value,
 * and inherits its entity handling from EntitiesDataProvider.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.application.banking.designElements.EntitiesDataProvider
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class DeletePayeeDataProvider(
    private val defaultTextKey : String? = null,
                              override val action:  (Any?) -> Unit): EntitiesDataProvider(),
    LabelScreenDataProvider, ActionScreenDataProvider, ScreenDataProvider{


    override val labelSubtitle: String?
        get() = defaultTextKey

    /**
     * Points to this same instance, so anything reading objectDataProvider gets the provider
     * itself.
     */
    override var objectDataProvider: ObjectDataProvider? = this

}
