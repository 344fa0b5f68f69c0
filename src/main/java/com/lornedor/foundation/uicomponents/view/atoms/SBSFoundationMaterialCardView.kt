/*
 * A MaterialCardView subclass that adds no behaviour of its own.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.card.MaterialCardView

/**
 * JvmOverloads generates the one-, two- and three-argument constructors. When omitted, defStyle is
 * 0 and attributeSet is null.
 */
class SBSFoundationMaterialCardView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : MaterialCardView(context, attributeSet, defStyle) {

}
