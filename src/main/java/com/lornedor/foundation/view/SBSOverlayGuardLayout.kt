package com.lornedor.foundation.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController

/**
 * SBSOverlayGuardLayout is a custom layout that filters touch events to detect potential overlay attacks.
 * If overlay protection is enabled and the touch event is detected as an overlay,
 * a warning is shown, and the event is ignored.
 */
open class SBSOverlayGuardLayout : ConstraintLayout {

    constructor(
        context: Context
    ) : super (context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Checks if the touch event is coming from an overlay.
     *
     * The method examines the event's flags to determine whether it has been obscured
     * by an overlay window. It specifically checks for the FLAG_WINDOW_IS_OBSCURED and
     * FLAG_WINDOW_IS_PARTIALLY_OBSCURED flags, which indicate different levels of overlay coverage.
     *
     * @param event The MotionEvent to be evaluated.
     * @return `true` if the event is detected as an overlay, `false` otherwise.
     */
    private fun isOverlayTouch(
        event: MotionEvent
    ): Boolean {
        // Either flag alone marks the touch as an overlay.
        return (event.flags and MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0 ||
            (event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0
    }
    /**
     * Displays a warning message when an overlay is detected.
     *
     * This method uses a localized string for the warning and displays it as a short-duration
     * [Toast] message on the screen, informing the user about a potential overlay interference.
     */
    private fun showOverlayWarning() {
        // This runs for each obscured event, so one gesture with many move events can queue
        // several toasts.
        val message = LocalizationUtils.getLocalizedString(
            LowCodeController.PACKAGE.FOUNDATION,
            "overlay_detection"
        )
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Filters touch events to check for overlay attacks.
     *
     * This method is called for every touch event within the layout. When overlay protection
     * is enabled in the SBSFoundation instance, it checks if the touch event is from an overlay.
     * If an overlay is detected, a warning is shown, and the event is not propagated.
     * Otherwise, the event is passed on to the superclass.
     *
     * @param event The MotionEvent to be processed.
     * @return `true` if the event should be dispatched, `false` if it should be dropped.
     */
    override fun onFilterTouchEventForSecurity(
        event: MotionEvent
    ): Boolean {
        // Check if overlay protection is enabled in the SBSFoundation instance
        if (SBSFoundation.instance.isOverlayProtectionEnabled) {
            // Check if the touch event is from an overlay
            if (isOverlayTouch(event)) {
                // Show a warning and prevent the event from being propagated
                showOverlayWarning()
                // Each obscured event of a gesture is dropped, so no child of this layout receives
                // it. With protection off, the framework's own filterTouchesWhenObscured check
                // still applies through super.
                return false
            }
        }
        // Continue with the default touch event handling
        return super.onFilterTouchEventForSecurity(event)
    }
}
