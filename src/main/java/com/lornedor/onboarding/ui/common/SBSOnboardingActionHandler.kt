/*
 * Receives a named action with an optional source view and extra payload.
 */
package com.lornedor.onboarding.ui.common

import android.view.View

interface SBSOnboardingActionHandler {

    fun handleAction(actionName: String, view: View?, extra: Any? = null)

}
