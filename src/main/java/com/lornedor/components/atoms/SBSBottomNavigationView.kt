/*
 * Recolours a Material bottom navigation bar by walking its item views. At construction it picks
 * three colours from BottomNavigationBarConfig, falling back to the component or a colour resource
 * for each. It then sets a bold font on every TextView and a background colour on every descendant
 * view, and tints the initially selected item. A selection listener passes each new item id to
 * setupColors, which visits every menu item's view and tints it as checked or unchecked.
 * setupColors expects the first child of this view to be a group holding one child per menu item,
 * in menu order.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.theme.BottomNavigationBarConfig

class SBSBottomNavigationView: BottomNavigationView {

    private var selectedItemId = 0
    private lateinit var component: SBSComponent
    /**
     * The three colours start at 0, so each check below passes and the constructor assigns them, a
     * config value winning over its fallback.
     */
    private var backgroundColor = 0x00000000
    private var uncheckedColor = 0x00000000
    private var checkedColor = 0x00000000

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        val resources = this.getResources()
        this.component = SBSComponentImp(resources, context, true)

        if (backgroundColor == 0) {
            backgroundColor = BottomNavigationBarConfig.selectedItemColor?.toInt() ?: component.onPrimaryColor
        }

        if (uncheckedColor == 0) {
            uncheckedColor = BottomNavigationBarConfig.backgroundColor?.toInt() ?: resources.getColor(R.color.e, context.theme)
        }

        if (checkedColor == 0) {
            checkedColor = BottomNavigationBarConfig.unselectedItemColor?.toInt() ?: component.activeTextColor
        }

        // This runs before setupColors so the whole tree already has its background and font when
        // the tints are applied.
        this.applyFontAndBackground(component.boldFontFamily, context, this)
        // The item the base view has selected after inflating its menu starts checked.
        this.setupColors(super.getSelectedItemId())
        // handleItemSelected always returns true, which lets the bar show the tapped item as
        // selected, and retints all items in the same call.
        this.setOnItemSelectedListener { item -> this.handleItemSelected(this, item) }
    }

    private fun handleItemSelected(view: SBSBottomNavigationView, item: MenuItem): Boolean {
        this.setupColors(item.itemId)
        return true
    }

    /**
     * This is a depth-first walk: groups recurse into each child, TextViews get the text colour,
     * AppCompatImageViews go to tintIcon, and other views are left alone. An exception is logged
     * and ends only the call that hit it, so siblings visited by the caller are still tinted.
     */
    private fun tintMenuItemViews(menuItem: MenuItem, v: View, isChecked: Boolean) {
        try {
            if (v is ViewGroup) {
                val childCount = v.childCount

                for (i in 0 until childCount) {
                    val child = v.getChildAt(i)
                    this.tintMenuItemViews(menuItem, child, isChecked)
                }
            } else if (v is TextView) {
                if (isChecked) {
                    v.setTextColor(this.checkedColor)
                } else {
                    v.setTextColor(this.uncheckedColor)
                }
            } else if (v is AppCompatImageView) {
                this.tintIcon(v, menuItem, isChecked)
            }
        } catch (e: Exception) {
            Log.e(SBSBottomNavigationView::class.java.simpleName, e.message ?: e.toString())
        }
    }

    private fun tintIcon(appCompatImageView: AppCompatImageView, menuItem: MenuItem, isChecked: Boolean) {
        val color = if (isChecked) this.checkedColor else this.uncheckedColor
        // When the menu item reports no icon tint mode, the tint list is cleared to null instead
        // of being set; a checked item with a mode gets a single-colour list of checkedColor.
        val colorStateList = if (menuItem.iconTintMode != null) ColorStateList.valueOf(color) else null
        appCompatImageView.imageTintList = colorStateList
    }

    private fun applyFontAndBackground(font: Int, context: Context?, v: View) {
        try {
            if (v is ViewGroup) {
                val childCount = v.childCount
                for (i in 0 until childCount) {
                    val child = v.getChildAt(i)
                    // Each child gets the background before recursing, so inner groups are
                    // coloured too, not only leaf views.
                    child.setBackgroundColor(backgroundColor)
                    this.applyFontAndBackground(font, context, child)
                }
            } else if (v is TextView) {
                // font is a font resource id; if getFont throws, the catch below logs it and only
                // this TextView keeps its old typeface.
                val typeface = resources.getFont(font)
                v.typeface = typeface
            }
        } catch (e: Exception) {
            Log.e(SBSBottomNavigationView::class.java.simpleName, e.message ?: e.toString())
        }
    }

    /**
     * The item whose id matches is tinted as checked and every other item as unchecked; an id that
     * matches no item leaves all items unchecked. Menu item i is paired with child i of the first
     * child view, so view order must match menu order.
     */
    fun setupColors(itemId: Int) {
        val menu = this.menu
        val menuSize = this.menu.size()

        for (i in 0 until menuSize) {
            val menuItem = menu.getItem(i)

            if (menuItem.itemId == itemId) {
                val view = (this.getChildAt(0) as ViewGroup).getChildAt(i)
                this.tintMenuItemViews(menuItem, view, true)
            } else {
                val view = (this.getChildAt(0) as ViewGroup).getChildAt(i)
                this.tintMenuItemViews(menuItem, view, false)
            }
        }
    }
}
