package com.lornedor.foundation.apppin.data

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.AppPinProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.pininput.PinScreeDataProvider

/**
 * Base data provider for App PIN screens.
 * Implements [PinScreeDataProvider].
 */
abstract class BaseAppPinDataProvider : SBSFormScreenDataProvider(), PinScreeDataProvider {

    override val isPinEnabled: Boolean
        get() = true

    var pinAttribute: String? = null
        private set

    /** The attribute of each PIN row (one for unlock, PIN and confirmation for create). */
    var pinBoxAttributes: List<String?>? = null
        private set

    var patternValidation: AppPinProps.DefaultPinPatternValidation? = null
        private set

    /**
     * Stores the configuration as given and ignores identifier. pinAttribute later selects the
     * field that receives error messages.
     */
    /**
     * A PIN is never blocked by the provider; the screen's view model counts wrong attempts.
     */
    override val isPinBlocked: Boolean
        get() = false

    override fun configurePinBoxes(
        identifier: String,
        attribute: String,
        pinBoxAttributes: List<*>,
        patternConfiguration: AppPinProps.DefaultPinPatternValidation,
    ) {
        pinAttribute = attribute
        this.pinBoxAttributes = pinBoxAttributes.map { it as? String }
        this.patternValidation = patternConfiguration
    }

    /**
     * Ignores attribute and returns the localized text for key, filled with the maximum PIN length
     * (for example "4").
     */
    override fun lookupAttribute(
        attribute: String,
        key: String,
    ): String = LocalizationUtils.getLocalizedString(
        LowCodeController.PACKAGE.FOUNDATION,
        key,
        maxPinLength.toString(),
    )

    /**
     * Does nothing: this provider keeps no field values.
     */
    override fun setFieldValue(identifier: String, value: Any) {}

    /**
     * Falls back to 4 when the low-code config, the foundation config or the length is missing, so
     * this never actually returns null.
     */
    override val maxPinLength: Int?
        get() = SBSFoundation.instance.getLowCodeConfig()?.foundationConfig?.appPinLength ?: 4
}
