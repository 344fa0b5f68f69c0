/*
 * Chooses the first customer call of onboarding. Without construction, it checks subscriptions or
 * fetches the customer, depending on the process type. Otherwise, a refreshed token marks
 * onboarding finished before fetching, and any other case creates a customer.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.onboarding.Onboarding

internal suspend fun SBSOnboardingBaseViewModel.runCreateOrFetchCustomerProfile(
    constructCustomer: Boolean,
    accessToken: String?
) {
    if (!constructCustomer) {
        if (Onboarding.processType == "subscription") {
            checkForActiveSubscription()
        } else {
            getCustomer()
        }
        return
    }
    if (accessToken != null) {
        val refreshed = isTokenRefreshed(accessToken)
        if (refreshed) {
            Onboarding.finished = true
            getCustomer()
        } else {
            createCustomer()
        }
    } else {
        createCustomer()
    }
}
