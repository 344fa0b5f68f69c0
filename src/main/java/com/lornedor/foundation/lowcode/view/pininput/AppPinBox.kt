package com.lornedor.foundation.lowcode.view.pininput

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.lornedor.components.dpToPx
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.data.network.entity.lowcode.props.AppPinProps

/**
 * Builder for creating styled PIN input boxes.
 * Configures individual PIN digit input fields with proper input type,
 * padding, dimensions, and styling.
 *
 * @param context Android context for view creation
 * @param props   Pin box properties
 */
internal class AppPinBox(
    private val context: Context,
    private val props: AppPinProps,
) {
    /**
     * Configures the PIN input text field.
     */
    private fun configureTextEditText(textEditText: TextInputEditText) {
        textEditText.apply {
            // Only the exact value "integer" selects the numeric password keypad; any other type
            // gets a text password keyboard.
            inputType = if (props.type == "integer") {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }

            imeOptions = EditorInfo.IME_ACTION_DONE
            // Excluded from autofill so saved values are not offered into a single PIN box.
            importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            maxLines = 1
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            // Assigning replaces every earlier filter, so each box holds at most one character.
            filters = arrayOf(InputFilter.LengthFilter(1))

            setPadding(0, 0, 0, 0)

            val height = dpToPx(44, context)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height,
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Creates a fully styled PIN input box view.
     *
     * @return SBSTextField configured for single-digit PIN input
     */
    internal fun createPinField(): SBSTextField {
        return SBSTextField(context, null).apply {
            resetPadding()
            setHeaderVisibility(View.GONE)
            // Clears the field's own filters before configureTextEditText sets the one-character
            // limit.
            clearInputFilters()

            val textEditText = this.textEditText
            configureTextEditText(textEditText)
        }
    }
}
