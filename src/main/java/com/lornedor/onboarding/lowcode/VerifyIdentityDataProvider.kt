/*
 * Keeps the given action callback and exposes itself as its own object data provider. It adds no
 * other behavior to OnboardingDataProvider.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class VerifyIdentityDataProvider(
    _context: Context,
    _stageName: String,
    action: (Any?) -> Unit
) : OnboardingDataProvider(_context, _stageName, action) {
    override var action: ((Any?) -> Unit)? = action
        get() = field
    override var objectDataProvider: ObjectDataProvider? = this
}
