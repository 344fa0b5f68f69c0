/*
 * Builds a single chip view for a low-code chip group entry from the JSON props in its design
 * element DTO. The chip gets localized text, an optional right icon, a fixed text style and an
 * initial selected state from those props. When the props enable state changes, a tap on the chip
 * shows a short toast built from the action value.
 */
package com.lornedor.foundation.lowcode.view.chip

import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSChip
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.ChipGroupItemProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal open class ChipGroupItemModel(
	private val packageName: LowCodeController.PACKAGE,
	private val dto: SBSDesignElementDTO,
	private val context: Context,
	private val screenData: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Props are parsed when the model is constructed, so they are ready before this runs even
     * though they are declared below it.
     */
    override fun createView(): View {

        val chip = SBSChip(context, null)
        val text = LocalizationUtils.getLocalizedString(packageName, props.text)
        chip.setText(text)

	    // A click listener is attached only when changeState is true. Any listener a parent sets
	    // later on this view, such as the one ChipGroupModel attaches, replaces this one.
	    if(props.changeState == true){
		    chip.setOnClickListener {
			    showAction(props.action)
		    }
	    }
	    UniqueLocatorUtils.setContentDescription(chip, text)

        val iconPath = props.rightIcon
        // The left icon is always empty; the right icon is a resolved path when rightIcon is
        // present, otherwise an empty string.
        chip.setIcons(iconLeft = "", iconRight = iconPath?.let { IconUtils.getIconPath(chip.context, it) } ?: "")

        chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        chip.setTextFontSize(18f)
        // A missing isSelected shows the chip unselected.
        chip.setState(props.isSelected ?: false)

        chip.applyDefaultPadding()

        return chip
    }

    private val props = Gson().fromJson(dto.props, ChipGroupItemProps::class.java)

    private fun showAction(pressChip: String?) {
        Toast.makeText(context, "Action $pressChip", Toast.LENGTH_SHORT).show()
    }

}
