/*
 * Shows one address screen of the onboarding flow, choosing which one from the address_type
 * navigation argument or, when that is empty, from the activity's shared address view model. The
 * chosen string is matched to an SBSAddressType, mapped to a raw icon resource, and handed to
 * startScreen with stage config required. On entry the screen name is set from the view model's
 * selected type before the base class runs its own entry work. Actions raised by the screen are
 * forwarded to the hosting activity when it implements SBSOnboardingActionHandler.
 */
package com.lornedor.onboarding.ui.addressInfo

import android.os.Bundle
import android.view.View

import androidx.navigation.fragment.navArgs

import com.lornedor.onboarding.R
import com.lornedor.onboarding.ui.common.SBSOnboardingActionHandler
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity

internal class SBSAddressInfoFragment : SBSOnboardingBaseFragment() {

    private var addressType: String = ""
    private val args: SBSAddressInfoFragmentArgs by navArgs()

    /**
     * The name must be updated before super.onScreenEnter runs; the selected type's text gets
     * "_address" appended, and if the activity's view model is not the address view model or no
     * type is selected, the name is left as it was.
     */
    override fun onScreenEnter() {

            val viewModel =
                (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenViewModel
                        as? SBSOnboardingAddressInfoViewModel

            viewModel?.let {
                it.getSelectedAddressType()?.let { type ->
                    updateScreenName(
                        screenName = "${type}_address"
                    )
                }
            }

        super.onScreenEnter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addressType = args.addressType

        // An empty argument means no specific type was requested, so the first type comes back
        // through a callback; if the activity's view model is of another type, no screen is
        // started.
        if (addressType.isEmpty()) {

            val viewModel =
                (activity as? SBSOnboardingMultiScreenBaseActivity)
                    ?.multiScreenViewModel
                        as? SBSOnboardingAddressInfoViewModel


            viewModel?.getFirstAddressType {
                showAddressScreen(it)
            }

        } else {
            showAddressScreen(addressType)
        }
    }

    /**
     * Only the three address screens have icons; the document upload entries fall to null, so
     * showAddressScreen starts nothing for them.
     */
    private fun getAddressIconRes(addressType: SBSAddressType): Int? {
        return when (addressType) {
            SBSAddressType.RESIDENTIAL -> {
                R.raw.onboarding_address_residential
            }

            SBSAddressType.OFFICE -> {
                R.raw.onboarding_address_office
            }

            SBSAddressType.HOME -> {
                R.raw.onboarding_address_home
            }

            else -> {
                null
            }
        }
    }

    /**
     * A null string, a string with no matching SBSAddressType, or a type without an icon is
     * dropped with no error and no screen.
     */
    private fun showAddressScreen(addressScreen: String?) {
        addressScreen?.let {
            SBSAddressType.fromValue(addressScreen)?.let {

                getAddressIconRes(it)?.let { iconRes ->
                    startScreen(
                        screenName = SBSAddressType.fromValue(addressScreen)
                            ?.value ?: "",
                        resourceId = iconRes,
                        isStageConfigRequired = true
                    )
                }
            }
        }
    }

    /**
     * The extra argument is not forwarded; the handler gets the action name with a view looked up
     * in this fragment's layout, which is null if the view is gone.
     */
    override fun onAction(actionName: String, extra: Any?) {
        (activity as? SBSOnboardingActionHandler)
            ?.handleAction(actionName, view?.findViewById(com.lornedor.foundation.R.id.W))
    }
}
