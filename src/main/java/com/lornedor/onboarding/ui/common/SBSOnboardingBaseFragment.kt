/*
 * Base onboarding screen fragment that maps the IOnboardingFragment contract onto MainFragment's
 * containers and blur, reaching its host through as? casts. Screen tracking and startScreen act
 * only under SBSOnboardingMultiScreenBaseActivity, navigateToStage only under
 * SBSOnboardingBaseActivity; any other host makes them do nothing.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.SBSFoundation

import android.view.View

import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.onboarding.Onboarding

abstract class SBSOnboardingBaseFragment : MainFragment(), IOnboardingFragment {

    override fun updateScreenName(screenName: String) {
        val onboardingAwareActivity = (activity as? SBSOnboardingMultiScreenBaseActivity)
        // The tracked name joins processType and the screen name with an underscore, so A and B
        // give A_B.
        onboardingAwareActivity?.let { SBSFoundation.trackScreen("${Onboarding.processType}_${screenName}") }
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    override fun setupContentView(contentView: View) {
        addToContentView(contentView)
    }

    fun navigateToStage(stageName: String) {
        val onboardingAwareActivity = (activity as? SBSOnboardingBaseActivity)
        onboardingAwareActivity?.navigateToStage(stageName)
    }

    override fun onScreenLeave() {
    }


    open fun startScreen(screenName: String, resourceId: Int, isStageConfigRequired: Boolean = true) {
        // The host's fragment is set to this before showScreen runs; for another host type both
        // steps are skipped.
        val onboardingAwareActivity = (activity as? SBSOnboardingMultiScreenBaseActivity)
        onboardingAwareActivity?.fragment = this
        val multiActivity = (activity as? SBSOnboardingMultiScreenBaseActivity)
        multiActivity?.multiScreenViewModel?.showScreen(screenName, resourceId, isStageConfigRequired)
    }

    override fun setupBottomView(bottomView: View) {
        addToListContainer(bottomView)
    }

    override fun onScreenEnter() {
    }

    override fun clearContainer(isBottomView: Boolean) {
        if (isBottomView) {
            contentView?.removeAllViews()
        } else {
            listContainer?.removeAllViews()
        }
    }

    override fun setProgressVisible(visible: Boolean) {
        // Progress visibility maps directly onto MainFragment's blur state.
        setBlurEnabled(visible)
    }


}
