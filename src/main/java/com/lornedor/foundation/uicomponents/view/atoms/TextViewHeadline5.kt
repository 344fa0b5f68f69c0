/*
 * A headline text view that applies the caller's text appearance style at construction.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

/**
 * Only the three-argument constructor exists, because there are no default parameters.
 */
class TextViewHeadline5 @JvmOverloads constructor(context: Context, attrs: AttributeSet, style: Int) :
    SBSFoundationTextView(context, attrs, style)
