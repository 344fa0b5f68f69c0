/*
 * Provides the consent stage: link clicks inside the checkbox text are forwarded to
 * moreConsentAction together with the link's extra value.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.view.checkbox.CheckboxDataProvider

class ConsentsDataProvider(
    _context: Context, _stageName: String, _action : ((Any?) -> Unit), moreConsentAction : (Any?) -> Unit
) : OnboardingDataProvider(_context,_stageName,_action,null), CheckboxDataProvider{

    private val context = _context
    private val stageName = _stageName
    override var action : (Any?) -> Unit = _action
    private var moreConsentAction: (Any?) -> Unit  = moreConsentAction

    override fun onCheckChanged(isChecked: Boolean) {
    }

    override fun onLinkClick(extra: String?) {
        // The extra value is passed through unchanged, even when it is null.
        moreConsentAction.invoke(extra)
    }

}
