/*
 * Finds and keeps the label, divider and two icon views of one inflated row, so getView can refill
 * a recycled row without searching it again.
 */
package com.lornedor.components.molecules

import android.view.View
import com.lornedor.components.R
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView

class AutoCompleteViewHolder(row: View?) {
    val label: SBSTextView
    val divider: View
    val leftIcon: SBSImageView
    val rightIcon: SBSImageView

    /**
     * The row must be non-null and contain all four views, because each cast to a non-null type
     * throws otherwise.
     */
    init {
        label = row?.findViewById<SBSTextView>(R.id.G) as SBSTextView
        divider = row?.findViewById<View>(R.id.n) as View
        leftIcon = row?.findViewById<SBSImageView>(R.id.E) as SBSImageView
        rightIcon = row?.findViewById<SBSImageView>(R.id.F) as SBSImageView
    }
}
