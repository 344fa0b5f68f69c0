/*
 * Renders a list of OptionListData as radio buttons inside an inflated radio group. Each button's
 * three text rows, radio alignment and icon are styled from the props item template. populate
 * stores the options, and setPreselectedValue needs them to map a title to the button at the same
 * index. Each button's id is a fixed base plus its index, so the group's checked id maps straight
 * back to the option.
 */
package com.lornedor.foundation.lowcode.view.optionlist

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.lornedor.components.SBSAlignment
import com.lornedor.components.molecules.SBSRadioButton
import com.lornedor.components.molecules.SBSRadioGroup
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.OptionListProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

class OptionListView(
    val packageName: LowCodeController.PACKAGE,
    context: Context,
    attributeSet: AttributeSet?
) : LinearLayout(context, attributeSet) {

    companion object {
        /**
         * For example, the option at index 2 gets id 1003, and a checked id of 1003 maps back to
         * index 1003 - 1001 = 2.
         */
        private val radioIdBase = 1001
    }

    /**
     * Resolved lazily because the layout is inflated in init, and the lookup has to come after it.
     */
    private val radioGroup by lazy { findViewById<SBSRadioGroup>(R.id.radioGroup) }

    private var options: List<OptionListModel.OptionListData>? = null

    init {
        // Inflates the layout and attaches it to this view.
        inflate(context, R.layout.option_list_view, this)
    }

    fun populate(
        optionListDataProvider: List<OptionListModel.OptionListData>,
        props: OptionListProps,
        onOptionSelected: (OptionListModel.OptionListData) -> Unit
    ) {
        // Kept so setPreselectedValue can compare titles by index.
        this.options = optionListDataProvider
        optionListDataProvider.forEachIndexed { index, optionsData ->
            val radioButton = SBSRadioButton(context, null)
            // Applied as left and right padding only, with no vertical padding.
            val horizontalMargin = radioButton.context.resources
                .getDimensionPixelSize(R.dimen.s_16dp)
            radioButton.setPadding(horizontalMargin, 0, horizontalMargin, 0)

            // Pre-checked options report themselves directly, because the change listener is
            // attached only after this loop.
            if (optionsData.isChecked()) {
                radioButton.setChecked(true)
                onOptionSelected(optionsData)
            }

            // A row is filled only when the option has text for it and the template defines that
            // row, and each text is localized first.
            optionsData.getTitle()?.let {
                props.itemTemplate.row1?.let { row1 ->
                    radioButton.configureRow1(
                        row1.alignment,
                        row1.typography,
                        SBSColorMapper.getColor(row1.color)
                    )
                    radioButton.setTextForRow1(
                        text = LocalizationUtils.getLocalizedString(
                            packageName,
                            it
                        )
                    )
                }
            }
            optionsData.getDetail()?.let {
                props.itemTemplate.row2?.let { row2 ->
                    radioButton.configureRow2(
                        row2.alignment,
                        row2.typography,
                        SBSColorMapper.getColor(row2.color)
                    )
                    radioButton.setTextForRow2(
                        text = LocalizationUtils.getLocalizedString(
                            packageName,
                            it
                        )
                    )
                }
            }
            optionsData.getFooter()?.let {
                props.itemTemplate.row3?.let { row3 ->
                    radioButton.configureRow3(
                        row3.alignment,
                        row3.typography,
                        SBSColorMapper.getColor(row3.color)
                    )
                    radioButton.setTextForRow3(
                        text = LocalizationUtils.getLocalizedString(
                            packageName,
                            it
                        )
                    )
                }
            }
            props.itemTemplate.radio?.alignment?.let {
                radioButton.setHorizontalAlignment(SBSAlignment.fromLabel(it))
            }
            // Buttons are added in list order, so child index and option index line up.
            radioButton.id = radioIdBase + index
            // A null icon name is resolved as an empty name, and the image is set only if a
            // drawable is found.
            optionsData.getIcon()?.let { pair ->
                IconUtils.getIconDrawable(radioButton.context, pair.first.orEmpty())?.let {
                    radioButton.setImage(it, pair.second)
                }
            }
            UniqueLocatorUtils.setContentDescriptionFromResource(
                radioButton,
                R.string.configuration_card_error_not_displayed
            )
            radioGroup.addView(radioButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        // Converts the checked id back to an index to find the selected option.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onOptionSelected(optionListDataProvider[checkedId - radioIdBase])
        }
        UniqueLocatorUtils.setContentDescriptionFromResource(radioGroup, R.string.configuration_card_panel_not_displayed)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onOptionSelected(optionListDataProvider[checkedId - radioIdBase])
        }
    }

    /**
     * Every button whose option title equals the value is clicked, and the click goes through the
     * group's change listener so the selection callback fires. Before populate runs, this does
     * nothing.
     */
    fun setPreselectedValue(value: String) {
        options?.forEachIndexed { index, optionListData ->
            if (optionListData.getTitle() == value) {
                (radioGroup.getChildAt(index) as? SBSRadioButton)?.performClick()
            }
        }
    }
}
