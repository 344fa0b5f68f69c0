/*
 * Provides a group whose content area expands and collapses with a height animation when clicked,
 * while an indicator icon rotates between 0 and -90 degrees in step. The expanded flag is flipped
 * before each animation starts, so toggle picks the opposite action on the next click and the icon
 * turns toward the new state. A delete icon can be enabled; it forwards clicks as an ONCLICK event
 * carrying "delete" and the group's name. The group holds no value and shows no error.
 */
package com.lornedor.foundation.theme.ui.components

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import com.lornedor.foundation.R
import com.lornedor.foundation.config.SBSFoundationPackageConfig

@SuppressLint("SetTextI18n")
class SBSFoundationExpandableGroupComponent: SBSFoundationUIComponentsGroup(), View.OnClickListener {
    private var contentLayout: LinearLayout? = null
    var iconImage: ImageView? = null
    private var deleteImage: ImageView? = null
    private var deleteEnabled: Boolean = false
    private var expanded: Boolean = false

    override fun setValue(value: Any?){

    }

    override fun getValue(): Any? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.sbs_foundation_expandable_group_component

    override fun setError(error: String?){

    }

    override fun onClick(v: View?) {
        toggle()
    }

    private fun collapse(v: View) {
        expanded = false
        // Starts from the current on-screen height and shrinks linearly to zero. For 300 px at
        // density 2 that is 150 dp, so the animation lasts 150 ms.
        val initialHeight = v.measuredHeight
        val a =
            object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation
                ) {
                    if (interpolatedTime == 1f) {
                        // At the end the view is hidden rather than left at zero height; its
                        // height param keeps the last interpolated value, which expand later
                        // overwrites.
                        v.visibility = View.GONE
                    } else {
                        v.layoutParams.height =
                            initialHeight -
                                    (initialHeight * interpolatedTime).toInt()
                        v.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }
        // Duration scales with the height in dp
        animateIconRotation((initialHeight / v.context.resources.displayMetrics.density).toLong())
        a.duration =
            (initialHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(a)
    }

    private fun expand(v: View) {
        expanded = true
        // Measures at the parent's exact width with unbounded height to learn the full content
        // height before the view is shown.
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = v.measuredHeight
        // Starts from zero height so the view grows from nothing once it is made visible.
        v.layoutParams.height = 0
        v.visibility = View.VISIBLE
        val a: Animation =
            object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation
                ) {
                    // The final frame switches to WRAP_CONTENT so the content can still resize
                    // after the animation instead of staying fixed at the measured height.
                    v.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                        else (targetHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }
        // Duration scales with the height in dp
        animateIconRotation((targetHeight / v.context.resources.displayMetrics.density).toLong())
        a.duration =
            (targetHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(a)
    }

    private fun animateIconRotation(duration: Long) {
        // Reads expanded, so callers must update it first; 0 degrees marks the expanded state and
        // -90 the collapsed one.
        iconImage!!.animate()
            .rotation(if (expanded) 0f else -90f)
            .setDuration(duration)
            .start()
    }

    private fun toggle() {
        if (expanded) collapse(contentLayout!!) else expand(contentLayout!!)
    }

    private fun setColors(config: SBSFoundationPackageConfig){
        if (config.themeColors != null) {
            iconImage?.setColorFilter(config.themeColors!!.secondaryColor)
            deleteImage?.setColorFilter(config.themeColors!!.secondaryColor)
        }
    }

    fun setDeleteEnabled(enabled: Boolean){
        deleteEnabled = enabled
        if(deleteEnabled){
            deleteImage?.visibility = View.VISIBLE
            deleteImage?.contentDescription = resources.getString(R.string.delete_content_description)
            deleteImage?.setOnClickListener {
                // getName() is read with !!, so a group without a name throws when delete is
                // clicked.
                getEventListener().onEvent(EventType.ONCLICK, "delete", getName()!!)
            }
        }else{
            deleteImage?.visibility = View.GONE
        }

    }
}
