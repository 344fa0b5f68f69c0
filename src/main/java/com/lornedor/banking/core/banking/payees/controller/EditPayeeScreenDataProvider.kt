/*
 * Feeds the edit-payee form its attribute list and label suffix, and exposes two sticky-button
 * callbacks, the bottom one optional. Unlike the add-payee provider, it neither configures fields
 * nor links them.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormTextInput
import com.lornedor.banking.core.banking.designelements.form.controller.FormDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class EditPayeeScreenDataProvider(private val labelSuffix: String?,
                                  private val attributesList : List<AttributesData>?,
                                  override val topButtonAction: (String) -> Unit,
                                  override val bottomButtonAction: ((String) -> Unit)?,) : ScreenDataProvider, FormDataProvider,
    StickyButtonActionDataProvider {

    override fun getOptions(): List<AttributesData>? = attributesList

    /**
     * Always the suffix given at construction, possibly null.
     */
    override fun getSelectedValue(): String? = labelSuffix
}
