@file:JvmName("SBSFoundationViewModelFactoryKt")

package com.lornedor.foundation.lowcode.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.Space

import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.molecules.SBSUILabel
import com.lornedor.foundation.R
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

/** create divider view*/
fun Context.createDivider(): View = SBSDivider(this, null).apply {
    // getDimensionPixelSize rounds to whole pixels and keeps any non-zero size at least one pixel.
    setDividerHeight(context.resources.getDimensionPixelSize(R.dimen.b))
    setDividerColor(SBSColorMapper.getColor("black.black100"))
    // The same tag value is set on spaces from createSpace.
    tag = 1
}

/** create panel container view*/
fun Context.createPanel(view: View, style: String? = "light"): View =
    SBSPanel(this, null).apply {
        // The style defaults to "light", but an explicit null is passed straight to setStyle.
        setStyle(style)
        addView(
            LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
                addView(view)
            }
        )
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Left and right share R.dimen.m, while top uses R.dimen.h and bottom uses R.dimen.l.
            // The vertical margins are asymmetric.
            setMargins(
                resources.getDimension(R.dimen.m).toInt(),
                resources.getDimension(R.dimen.h).toInt(),
                resources.getDimension(R.dimen.m).toInt(),
                resources.getDimension(R.dimen.l).toInt()
            )
        }
    }

/** create panel container view around [content] */
@JvmName("createPanelIn")
fun createPanel(context: Context, content: View, style: String? = "light"): View =
    context.createPanel(content, style)

/** create spaces view in [context] */
@JvmName("createSpaceIn")
fun createSpace(
    context: Context,
    spaceSize: SBSFoundationViewModelFactory.SBSSpaceSize? = SBSFoundationViewModelFactory.SBSSpaceSize.BIG,
    orientation: String? = "vertical"
): View = context.createSpace(spaceSize, orientation)

/**
 * create spaces view with given size and orientation
 * @param spaceSize : SBSSpaceSize
 * @param orientation : String
 */
fun Context.createSpace(
    spaceSize: SBSFoundationViewModelFactory.SBSSpaceSize? = SBSFoundationViewModelFactory.SBSSpaceSize.BIG,
    orientation: String? = "vertical"
): View =
    Space(this).apply {
        // With a null size, no layout params are set, and the parent applies its own defaults when
        // the view is added.
        spaceSize?.let {
            // Only the exact string "vertical" gives a vertical space. Null or any other value,
            // including "Vertical", gives a horizontal one.
            if (orientation == "vertical") {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    resources.getDimension(it.sizeRes).toInt()
                )
            } else {
                layoutParams = LinearLayout.LayoutParams(
                    resources.getDimension(it.sizeRes).toInt(),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }
        tag = 1
    }

/** create the default (big, vertical) space view */
fun Context.createDefaultSpace(): View = createSpace()

/** create a spacer: the default space view */
fun Context.createSpacer(): View = createSpace()

/** create an empty label view */
fun Context.createLabel(): View = SBSUILabel(this, null).apply {
    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
}
