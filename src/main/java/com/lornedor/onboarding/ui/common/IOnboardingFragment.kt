/*
 * Contract for one onboarding screen: fill content and bottom views, handle enter, leave, actions
 * and progress.
 */
package com.lornedor.onboarding.ui.common

import android.view.View

interface IOnboardingFragment {

    fun setupContentView(contentView: View)

    fun setupBottomView(bottomView: View)

    fun onScreenEnter()

    fun onScreenLeave()

    fun setProgressVisible(visible: Boolean)

    fun clearContainer(isBottomView: Boolean)

    fun onAction(actionName: String, extra: Any? = null)

    /**
     * Back is allowed unless an implementation overrides this.
     */
    fun isBackEnabled(): Boolean = true

}
