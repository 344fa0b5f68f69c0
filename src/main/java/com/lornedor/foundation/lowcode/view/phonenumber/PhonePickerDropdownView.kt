/*
 * Supplies the collapsed content of a country-code dropdown for the phone number field, as a
 * subclass of DropdownContainerView. getContentView builds a horizontal row with an icon, a value
 * label styled from the template's first row, and an optional trailing icon, and stores the first
 * two in fields. setSelectedValue later writes the chosen item's icon and text into those fields,
 * so it has an effect only after getContentView has run.
 */
package com.lornedor.foundation.lowcode.view.phonenumber

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.dropdown.DropdownContainerView

class PhonePickerDropdownView(
    context: Context,
    attrs: AttributeSet?,
    props: SBSDropdownProps,
    packageName: LowCodeController.PACKAGE,
    dto: SBSDesignElementDTO,
    dataProvider: ViewModelFactory.ScreenDataProvider
) : DropdownContainerView(
    context,
    attrs,
    props,
    packageName,
    dto,
    dataProvider
) {
    /**
     * Set by getContentView and read by setSelectedValue; null until the content view is built.
     */
    private var iconView: SBSImageView? = null
    private var valueView: SBSTextView? = null

    override fun getContentView(): View {
        val layout =
            LinearLayout(context, null).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL

                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                UniqueLocatorUtils.setContentDescription(
                    this,
                    context.getString(R.string.p)
                )
                // The minimum height of R.dimen.t keeps the row from collapsing while the icon and
                // value are still empty.
                minimumHeight = context.resources.getDimension(R.dimen.t).toInt()
            }

        // The block only sets a horizontal padding of R.dimen.q on both sides; the layout params
        // themselves stay as assigned above.
        layout.updateLayoutParams {
            layout.setPadding(
                layout.context.resources.getDimension(R.dimen.q).toInt(),
                0,
                layout.context.resources.getDimension(R.dimen.q).toInt(),
                0
            )
        }

        // A square icon with sides of R.dimen.s; setSelectedValue supplies its image.
        iconView =
            SBSImageView(layout.context, null).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        context.resources.getDimension(R.dimen.s).toInt(),
                        context.resources.getDimension(R.dimen.s).toInt()
                    )
            }

        valueView =
            SBSTextView(layout.context, null).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                updateLayoutParams {
                    setPadding(
                        this@apply.context.resources.getDimension(R.dimen.q).toInt(),
                        0,
                        this@apply.context.resources.getDimension(R.dimen.q).toInt(),
                        0
                    )
                }
                // Colour and typography follow the item template's row1. When the template or the
                // row is missing, null is passed on to the mapper and to setStyle.
                setTextColor(SBSColorMapper.getColor(_properties.itemTemplate?.row1?.color))
                setStyle(_properties.itemTemplate?.row1?.typography)
            }

        layout.addView(iconView)
        layout.addView(valueView)

        // The trailing icon is added only when the template has a rightIcon with a non-null icon
        // name, and return@let skips it otherwise. This local iconView is a separate view from the
        // field, which still points to the leading icon.
        _properties.itemTemplate?.rightIcon?.let {
            val icon = it.icon ?: return@let

            val iconView =
                SBSImageView(layout.context, null).apply {
                    setImageDrawable(IconUtils.getIconDrawable(context, icon))

                    // The trailing icon is tinted with the theme accent colour, or with R.color.g
                    // when no accent is set.
                    setTintColor(ThemeConfig.accentColor ?: context.getColor(R.color.g))

                    setAccessibilityIdentifier(icon)
                }

            layout.addView(iconView)
        }

        return layout
    }

    /**
     * A null value leaves the current icon and text unchanged. The item's contentDescription is
     * used as the displayed text, and it also becomes the view's content description when it is
     * not null.
     */
    override fun setSelectedValue(value: AutoCompleteItem?) {
        value?.let {
            iconView?.setImageDrawable(it.leftIcon)

            valueView?.run {
                text = it.contentDescription

                it.contentDescription?.let {
                    UniqueLocatorUtils.setContentDescription(this, it)
                }
            }
        }
    }
}
