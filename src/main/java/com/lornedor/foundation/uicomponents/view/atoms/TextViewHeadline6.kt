/*
 * A headline text view whose appearance comes from the style id passed in.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

/**
 * All three arguments are required, so JvmOverloads produces just this one constructor.
 */
class TextViewHeadline6 @JvmOverloads constructor(context: Context, attrs: AttributeSet, style: Int) :
    SBSFoundationTextView(context, attrs, style)
