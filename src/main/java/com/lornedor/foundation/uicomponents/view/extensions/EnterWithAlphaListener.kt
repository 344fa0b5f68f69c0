/*
 * Runs endCallback with the stored view when an animation ends. If a callback is set, view must be
 * assigned before the end, or the lateinit read throws.
 */
package com.lornedor.foundation.uicomponents.view.extensions

import android.view.View
import android.view.animation.Animation

internal class EnterWithAlphaListener : Animation.AnimationListener {
    var endCallback: ((View) -> Unit)? = null
    lateinit var view: View
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        endCallback?.invoke(view)
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
