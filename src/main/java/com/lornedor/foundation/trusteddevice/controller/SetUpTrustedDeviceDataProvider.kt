/*
 * Tells the sticky-button UI which button to disable when the low-code config forces device trust.
 * getButtonActionData checks the top action first, then the bottom one, for "skip_trust_device".
 * It returns a new LiveData that holds that button's position paired with false, or null when
 * trust is not forced or neither button skips.
 */
package com.lornedor.foundation.trusteddevice.controller

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.molecules.SBSStickyButton
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.lowcode.controller.StickyButtonDataProvider

class SetUpTrustedDeviceDataProvider(
    topButtonAction: (String) -> Unit,
    bottomButtonAction: ((String) -> Unit)?
) : StickyButtonDataProvider(
    topButtonAction,
    bottomButtonAction
) {

    override fun getButtonActionData(
        topButtonAction: String?,
        bottomButtonAction: String?
    ): LiveData<Pair<SBSStickyButton.ButtonOrder, Boolean>?> {
        val forceCreatePin = MutableLiveData<Pair<SBSStickyButton.ButtonOrder, Boolean>?>()

        // When trusting the device is forced, the skip button is reported as disabled
        val triggerButtonEvent =
            if (SBSFoundation.getLowCodeConfig()?.foundationConfig?.forceTrustDevice == true
                && topButtonAction == "skip_trust_device") {
                Pair(SBSStickyButton.ButtonOrder.TOP, false)
            } else {
                // The bottom button is checked only when the top one did not match. If both
                // actions are "skip_trust_device", only TOP is reported.
                if (SBSFoundation.getLowCodeConfig()?.foundationConfig?.forceTrustDevice == true
                    && bottomButtonAction == "skip_trust_device") {

                    Pair(SBSStickyButton.ButtonOrder.BOTTOM, false)
                } else {
                    null
                }
            }

        // setValue must run on the main thread. Because the value is set before returning, a new
        // observer receives it as soon as it subscribes.
        forceCreatePin.setValue(triggerButtonEvent)

        return forceCreatePin
    }
}
