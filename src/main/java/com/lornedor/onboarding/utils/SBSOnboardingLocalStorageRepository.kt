/*
 * Declares reading and writing strings by key, implemented by SBSOnboardingLocalStorage.
 */
package com.lornedor.onboarding.utils

interface SBSOnboardingLocalStorageRepository {
    fun getString(key: String, defaultValue: String?): String?
    fun putValue(key: String, value: Any?)
}
