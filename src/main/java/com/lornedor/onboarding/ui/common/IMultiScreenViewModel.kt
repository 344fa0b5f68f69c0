/*
 * View-model contract: show a named screen, expose its data as LiveData.
 */
package com.lornedor.onboarding.ui.common

import androidx.lifecycle.LiveData

interface IMultiScreenViewModel {

    fun showScreen(_screenName: String, resourceId: Int, _isStageConfigRequired: Boolean)

    val screenData: LiveData<*>

}
