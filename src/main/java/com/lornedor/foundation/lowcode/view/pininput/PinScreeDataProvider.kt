package com.lornedor.foundation.lowcode.view.pininput

import com.lornedor.foundation.data.network.entity.lowcode.props.AppPinProps

/**
 * Provides PIN state data and actions for rendering PIN inputs.
 */
interface PinScreeDataProvider {
    /**
     * Maximum number of PIN characters allowed.
     */
    val maxPinLength: Int?

    /**
     * Determines whether the PIN can be edited.
     */
    val isPinBlocked: Boolean

    /**
     * Returns the currently configured PIN boxes for this screen.
     */
    fun getPinBoxes(): List<*>? = null

    /**
     * Visibility of the PIN.
     */
    val isPinEnabled: Boolean get() = true

    /**
     * Resets PIN attempts if needed.
     */
    fun clearPin(): Unit? = null

    /**
     * Tracks how many times the PIN has been attempted.
     */
    fun onAttemptsChanged(attempts: Int): Unit? = null

    /**
     * Applies a mutation to the model.
     */
    fun setAttribute(identifier: String?, attribute: String?, toString: String): Unit? = null

    /**
     * Prepares attribute visibility/state before rendering.
     */
    fun configurePinBoxes(
        identifier: String,
        attribute: String,
        pinBoxAttributes: List<*>,
        defaultPinPatternValidation: AppPinProps.DefaultPinPatternValidation
    )

    /**
     * Retrieves style/color/visual state for the PIN.
     */
    fun lookupAttribute(attribute: String, key: String): String?
}
