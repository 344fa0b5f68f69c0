/*
 * Lays out its children vertically and enforces single selection among its SBSRadioButton children
 * itself. addView gives each such child a click listener that unchecks every SBSRadioButton,
 * checks the clicked one and reports its id to the listener stored by setOnCheckedChangeListener.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.view.children

/**
 *  RadioGroup component view based of the structure of the RadioGroup component in the design system
 *
 *
 */
class SBSRadioGroup : RadioGroup {

    private var checkedChangeListener: OnCheckedChangeListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    private fun uncheckAllButtons() {
        // Only SBSRadioButton children are touched; other views are left alone.
        children.filter { it is SBSRadioButton }.forEach { (it as SBSRadioButton).setChecked(false) }
    }

    private fun setSelectedButtonToSelectedState(selectedButton: SBSRadioButton) {
        selectedButton.setChecked(true)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is SBSRadioButton) {
            // This replaces any click listener the child already had; clicks on an already checked
            // or disabled button do nothing, so the listener hears only real changes.
            child.setOnClickListener { view ->
                if (!child.isChecked && (!child.disabled)) {
                    uncheckAllButtons()
                    setSelectedButtonToSelectedState(child)
                    checkedChangeListener?.onCheckedChanged(this, child.id)
                }
            }
        }

        super.addView(child, index, params)
    }

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        // Stored without calling super, so only this class's click handler notifies it.
        checkedChangeListener = listener
    }
}
