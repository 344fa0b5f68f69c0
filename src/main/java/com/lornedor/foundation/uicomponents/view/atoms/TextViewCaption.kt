/*
 * A text view whose text appearance style is chosen by the caller.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

/**
 * No parameter has a default, so JvmOverloads adds no constructors. Only this three-argument form
 * exists.
 */
class TextViewCaption @JvmOverloads constructor(context: Context, attrs: AttributeSet, style: Int) :
    SBSFoundationTextView(context, attrs, style)
