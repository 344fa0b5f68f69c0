/*
 * Keeps one option-list error in a LiveData holder. validateSelection posts a localized message
 * for a null selection. Clearing posts an empty string, not null.
 */
package com.lornedor.onboarding.controllers

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper

interface OptionErrorHandler {
    val errorMessage: MutableLiveData<Any?>
    val errorKey: String
        get() = "please_make_a_selection"

    /**
     * A new selection clears the error shown for the option list.
     */
    fun handleOptionError() = clearError()

    fun clearError() {
        // postValue hands the value to the main thread later, so a read straight after this call
        // may still see the previous message.
        errorMessage.postValue("")
    }

    fun validateSelection( data: OptionListModel.OptionListData?): Boolean {
        return if (data == null) {
            errorMessage.postValue(OnboardingTranslationHelper.getLocalizedText(errorKey))
            false
        } else {
            true
        }
    }
}
