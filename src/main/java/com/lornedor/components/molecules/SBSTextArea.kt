/*
 * Turns SBSTextField into a multi-line input. The constructor fixes two top-aligned lines with a
 * vertical scrollbar. The overrides change touch handling, input type and accessibility text, and
 * the extra methods configure the counter and line limits.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent

import com.lornedor.components.R

class SBSTextArea: SBSTextField {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Runs after the SBSTextField constructor, so these line settings replace whatever the
        // parent set.
        textEditText.setLines(2)
        textEditText.setMaxLines(2)
        textEditText.setGravity(Gravity.TOP)
        textEditText.setVerticalScrollBarEnabled(true)
    }

    override fun attachListeners() {
        super.attachListeners()
        // Keep the parent from intercepting scroll gestures while the text area is touched
        textEditText.setOnTouchListener { view, event ->
            if (view.id == R.id.R0) {
                view.parent.requestDisallowInterceptTouchEvent(true)
                // The parent may intercept again once the finger lifts; the mask strips
                // pointer-index bits from the action.
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }

    override fun setPasswordInputType() {
        // Uses multi-line plain text in place of the parent's version of this input type.
        textEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT)
    }

    fun configureCounter(maxLength: Int, withCounter: Boolean) {
        if (withCounter) {
            layoutTextInput.setCounterEnabled(true)
            // A maxLength of 0 leaves the counter without a maximum.
            if (maxLength != 0) {
                layoutTextInput.setCounterMaxLength(maxLength)
            }
        }
    }

    override fun setAccessibilityIdentifier(identifier: String?) {
        identifier?.let { textEditText.setContentDescription(it) }
    }

    fun setMaxLines(maxLen: Int) {
        textEditText.setMaxLines(maxLen)
    }

    fun setMinimumLines(lines: Int) {
        // setMinLines sets only the minimum line count, so an earlier setMaxLines still applies.
        textEditText.setMinLines(lines)
    }
}
