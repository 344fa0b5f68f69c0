package com.lornedor.foundation.uicomponents.view.molecules

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout

@SuppressLint("ViewConstructor")
abstract class PlaceholderView protected constructor(context: Context) : FrameLayout(context) {
    abstract fun getLayoutRes(): Int

    /**
     * Assigned in init; fadeInAnimation's listener reads it only when a fade ends, and by then it is set.
     */
    private lateinit var fadeOutAnimation:AlphaAnimation
    private val fadeInAnimation:AlphaAnimation = AlphaAnimation(0.5f, 1f).apply {
        duration = 500
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Fade-in finished: hand over to the fade-out while still animating
                if (animating) {
                    this@PlaceholderView.startAnimation(fadeOutAnimation)
                }
            }
        })
    }
    /**
     * This initializer runs before the init block, so the true set there is not overwritten.
     */
    private var animating = false

    init {
        // This runs during base construction, so getLayoutRes() overrides cannot rely on subclass
        // properties.
        View.inflate(context, getLayoutRes(), this)
        fadeOutAnimation = AlphaAnimation(1f, 0.5f).apply {
            duration = 500
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    // Fade-out finished: hand over to the fade-in while still animating
                    if (animating) {
                        this@PlaceholderView.startAnimation(fadeInAnimation)
                    }
                }
            })
        }
        // The two 500 ms fades chain 1 → 0.5 → 1, one pulse per second, for as long as animating
        // stays true.
        animating = true
        startAnimation(fadeOutAnimation)
    }
}
