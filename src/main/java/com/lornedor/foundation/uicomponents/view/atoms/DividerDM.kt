/*
 * A View subclass that adds nothing beyond the context-only constructor, and that context may be
 * null.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.view.View

class DividerDM(context: Context?) : View(context)
