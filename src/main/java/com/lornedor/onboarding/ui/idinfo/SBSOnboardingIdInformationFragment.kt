/*
 * Walks the user through the id-info screens one document type at a time, reusing this fragment by
 * navigating to itself with the next type as its argument. The screen order comes from the shared
 * view model's getScreenTypes. On each action the fragment finds the current screen in that list
 * and then does one of three things: moves to the next entry, leaves through the next action, or
 * hands NEXT to the activity. Before navigating, it stores the view model's current screen on
 * SBSOnboardingIdInfoActivity.
 */
package com.lornedor.onboarding.ui.idinfo

import android.os.Bundle
import android.view.View

import androidx.navigation.fragment.navArgs

import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.IdInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import com.lornedor.onboarding.utils.findNavControllerSafely

class SBSOnboardingIdInformationFragment : SBSOnboardingBaseFragment() {

    companion object {
        const val NEXT = "next"
        const val CONTINUE = "continue"
    }

    private val navArgs: SBSOnboardingIdInformationFragmentArgs by navArgs()

    private val dataProvider by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenDataProvider as? IdInfoDataProvider
    }

    private val viewModel by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenViewModel as? SBSOnboardingIdInfoViewModel
    }

    private fun navigateAfterScreen(screenName: String?, actionName: String) {
        screenName?.let { screen ->
            viewModel?.getScreenTypes()?.let { screens ->
                val index = screens.indexOf(screen)
                // With screens [a, b, c] and current a, index 0 is below 2, so b opens; on c,
                // index 2 is not below 2 and the final branches run. A screen missing from the
                // list gives index -1, which opens screens[0] when the list is non-empty.
                if (index < screens.size - 1) {
                    navigateToScreen(screens[index + 1], actionName)
                } else if (viewModel?.hasDocumentTypes() == true) {
                    val body = dataProvider?.collectFormValues()
                    // A null form result stops the flow here, leaving the user on the current
                    // screen.
                    if (body != null) {
                        viewModel?.getCurrentScreen()?.let { currentScreen ->
                           (activity as? SBSOnboardingIdInfoActivity)?.currentScreen = currentScreen
                        }
                        view?.findNavControllerSafely()?.navigate(SBSOnboardingIdInformationFragmentDirections.toNextAction())
                    }
                } else {
                    (activity as SBSOnboardingBaseActivity).onActionSelected(NEXT)
                }
            }
        }
    }

    private fun navigateToScreen(nextIdInfo: String, actionName: String) {
        val shouldValdiate = (actionName == CONTINUE)
        // Only the continue action is gated on collectFormValues returning non-null; any other
        // action name moves on without collecting.
        if (shouldValdiate) {
            val body = dataProvider?.collectFormValues() ?: return
        }
        viewModel?.getCurrentScreen()?.let { currentScreen ->
           (activity as? SBSOnboardingIdInfoActivity)?.currentScreen = currentScreen
        }
        view?.findNavControllerSafely()?.navigate(SBSOnboardingIdInformationFragmentDirections.toSelfAction(nextIdInfo))
    }

    override fun onScreenLeave() {
        viewModel?.getCurrentScreen()?.let { currentScreen ->
            updateScreenName(currentScreen)
        }
        super.onScreenLeave()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startScreen(
            screenName = navArgs.documentType,
            resourceId = R.raw.onboarding_id_info,
            isStageConfigRequired = true
        )
    }

    override fun onAction(actionName: String, extra: Any?) {
        val currentScreen = viewModel?.getCurrentScreen()
        navigateAfterScreen(currentScreen, actionName)
    }
}
