package com.lornedor.onboarding.ui.employmentinfo

import android.os.Bundle
import android.view.View
import com.lornedor.onboarding.R
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment

/**
 * A fragment for the student employment details screen. It starts from its raw resource, with
 * false as the third start argument, records the screen name, and delegates actions to the host
 * activity.
 */
class SBSEmploymentStudentFragment : SBSOnboardingBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startScreen("employment_info_student", R.raw.onboarding_employment_student, false)
        updateScreenName("employment_info_student")
    }

    override fun onAction(actionName: String, extra: Any?) {
        // "continue" becomes a move to this stage followed by "next", in that order. Every other
        // action name is forwarded as it is. A host that is not an SBSOnboardingBaseActivity makes
        // the cast throw.
        if (actionName == "continue") {
            navigateToStage("employment_info_student")
            (activity as SBSOnboardingBaseActivity).performAction("next")
        } else {
            (activity as SBSOnboardingBaseActivity).performAction(actionName)
        }
    }
}
