/*
 * Builds a phone number field: a localized label above a horizontal row that holds a country
 * dropdown and a text input. It does not draw these itself. Instead it wraps the nested
 * dropDownProps and textInputProps from its own JSON props into new SBSDesignElementDTOs that
 * reuse this element's mappings, and delegates to SBSDropdownModel and TextFieldModel. The
 * dropdown gets its starting country before the text field is built. The text field has its header
 * hidden and its padding reset so that it lines up with the dropdown.
 */
package com.lornedor.foundation.lowcode.view.phonenumber

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import com.lornedor.foundation.data.network.entity.lowcode.props.PhoneNumberProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.dropdown.SBSDropdownModel
import com.lornedor.foundation.lowcode.view.textfield.TextFieldModel
import java.util.Locale

class PhoneNumberInputModel(
    private val packageType: LowCodeController.PACKAGE,
    private val designDto: SBSDesignElementDTO,
    private val context: Context,
    private val dataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {
    private val props: PhoneNumberProps =
        Gson().fromJson(designDto.props, PhoneNumberProps::class.java)

    /**
     * Both child models are given inputRow.context. The row gets a top margin of R.dimen.r to
     * separate it from the label.
     */
    private fun createInputRow(): View {
        val inputRow: LinearLayout =
            LinearLayout(context, null).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(
                            0,
                            context.resources.getDimension(R.dimen.r).toInt(),
                            0,
                            0
                        )
                    }
            }

        // The nested dropdown props are turned back into a JSON tree so they travel in an
        // SBSDesignElementDTO like any other element's props, tagged as a full-screen dropdown.
        val dropdownProps =
            SBSDesignElementDTO(
                DesignElementType.FULLSCREEN_DROPDOWN.typeName,
                null,
                null,
                Gson().toJsonTree(props.dropDownProps),
                designDto.mappings,
                null
            )
        val dropdownModel: SBSDropdownModel =
            SBSDropdownModel(
                packageType,
                dropdownProps,
                inputRow.context,
                dataProvider
            )

        val dropdown: View = dropdownModel.createView()

        // The dropdown keeps its natural width, with an end margin before the text field.
        inputRow.addView(
            dropdown,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = inputRow.context.resources.getDimension(R.dimen.r).toInt()
            }
        )

        // A null or empty defaultCountryCode falls back to the country of the device locale; for
        // example, a device set to en_US selects "US".
        if (props.defaultCountryCode.isNullOrEmpty()) {
            dropdownModel.setValue(Locale.getDefault().country)
        } else {
            dropdownModel.setValue(props.defaultCountryCode)
        }

        val textInputProps =
            SBSDesignElementDTO(
                DesignElementType.TEXT_INPUT.typeName,
                null,
                null,
                Gson().toJsonTree(props.textInputProps),
                designDto.mappings,
                null
            )
        val textInput: View =
            TextFieldModel(
                packageType,
                textInputProps,
                inputRow.context,
                dataProvider
            ).createView()

        // The header and padding changes apply only when TextFieldModel returns an SBSTextField;
        // any other view is added unchanged.
        if (textInput is SBSTextField) {
            textInput.setHeaderVisibility(View.GONE)
            textInput.resetPadding()
        }

        // MATCH_PARENT width lets the text field stretch across the row beside the dropdown.
        inputRow.addView(
            textInput,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        return inputRow
    }

    /**
     * Colour, typography and alignment all come from the accessories row; titleKey is a
     * localization key, not display text.
     */
    private fun createLabel(
        titleKey: String,
        accessories: TemplateRow
    ): View {
        val titleLabel: SBSTextView = SBSTextView(context, null)

        titleLabel.text = LocalizationUtils.getLocalizedString(packageType, titleKey)
        titleLabel.setTextColor(SBSColorMapper.getColor(accessories.color))
        titleLabel.setStyle(accessories.typography)

        titleLabel.setTextAlignment(
            SBSTextView.SBSTextViewAlignment.fromLabel(
                accessories.alignment
            )
        )

        return titleLabel
    }

    /**
     * The label is added first so that it sits above the input row in the vertical layout.
     */
    fun buildView(): View {
        val layout = LinearLayout(context, null)

        with(layout) {
            orientation = LinearLayout.VERTICAL
            addView(createLabel(props.text, props.accessories))
            addView(createInputRow())
        }

        return layout
    }
}
