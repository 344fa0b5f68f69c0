/*
 * SMS-verification form provider that discards field input, exposes the action callbacks and a
 * resend-button visibility stream supplied by its caller, and shows the phone number masked.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

class SMSVerificationDataProvider(
    private val phone: String,
    override val action: (String) -> Unit,
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)?,
    val resendButtonVisibility: LiveData<Boolean>
) : SBSFormScreenDataProvider(),
    ActionScreenDataProvider,
    ViewModelFactory.ScreenDataProvider,
    StickyButtonActionDataProvider {

    override fun setFieldValue(identifier: String, value: Any) {
        //Do nothing
    }

    // Only the first and last three characters stay visible
    val maskedPhone: String
        get() = phone.replaceRange(3, phone.length - 3, "•".repeat(phone.length - 6))

}
