/*
 * Always builds UserAuthenticationViewModel with the given controller and ignores modelClass, so
 * the unchecked cast holds only when that view model is requested.
 */
package com.lornedor.onboarding.ui.authentication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class UserAuthenticationViewModelFactory(private val controller: UserAuthenticationController):
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return UserAuthenticationViewModel(controller) as T
    }
}
