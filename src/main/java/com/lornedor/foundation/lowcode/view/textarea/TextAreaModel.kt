/*
 * Provides a multi-line text form field whose look, required flag and length limit come from the
 * element's JSON props. The constructor registers the model with a TextAreaDataProvider when the
 * screen provider is one, and buildView must run before any other method that touches the view.
 * After that, every text edit is pushed to the input delegate under the props attribute, and
 * validate, showError, show and hide act on the view that buildView created.
 */
package com.lornedor.foundation.lowcode.view.textarea

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSTextArea
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.TextAreaProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.TextAreaDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel

class TextAreaModel(private val packageName: LowCodeController.PACKAGE,
                    private val dto: SBSDesignElementDTO,
                    private val context: Context,
                    data: ViewModelFactory.ScreenDataProvider) : SBSFormFieldModel(data) {

    private val screenDataProvider: ViewModelFactory.ScreenDataProvider = data
    private var textAreaProps: TextAreaProps = Gson().fromJson(dto.props, TextAreaProps::class.java)
    private var textAreaDataProvider: TextAreaDataProvider? = null
    /**
     * Set only by createTextArea, so getValue, setValue, show, hide, showError and validate throw
     * if called before buildView.
     */
    private lateinit var sbsTextArea: SBSTextArea

    /**
     * Registration lets the provider reach this model; the stored reference is later used for
     * attribute state and the character-count message.
     */
    init {
        (dataProvider as? TextAreaDataProvider)?.let {
            it.registerModel(this)
            textAreaDataProvider = it
        }
    }

    override fun getIdentifier(): String = textAreaProps.attribute

    /**
     * A null edit text gives the string "null", because toString is applied to the nullable text.
     */
    override fun getValue(): String = sbsTextArea.textEditText?.text.toString()

    override fun hide() {
        sbsTextArea.visibility = View.GONE
    }

    /**
     * A true state for the attribute drops the input filters and disables the field; false or null
     * leaves the field as configured.
     */
    private fun refreshValidation() {
        textAreaDataProvider?.getAttributeState(textAreaProps.attribute)?.let { result ->
            if (result) {
                sbsTextArea.clearInputFilters()
                sbsTextArea.isEnabled = false
            }
        }
    }

    /**
     * The value is a localization key, not display text; a null key shows no error.
     */
    override fun showError(value: String?) {
        val textArea = sbsTextArea
        value ?: return
        val errorText = LocalizationUtils.getLocalizedString(packageName, value)
        textArea.setError(errorText)
    }

    override fun setValue(value: String?) {
        sbsTextArea.textEditText?.setText(value)
    }

    override fun show() {
        sbsTextArea.visibility = View.VISIBLE
    }

    /**
     * Checks run in order: an optional field always passes even when over the length limit, an
     * empty required field gets the required error, and text longer than maxLength fails. For
     * example, maxLength 10 and 12 characters fails with the provider's counter message.
     */
    override fun validate(): Boolean {
        val value = getValue()
        if (textAreaProps.optional) {
            return true
        }
        if (value.isEmpty()) {
            sbsTextArea.showRequiredError()
            return false
        }

        // Without a provider the over-length case falls through and the field passes.
        if (textAreaProps.maxLength < value.length) {
            textAreaDataProvider?.let {
                val correctText = it.getCharacterCountText(textAreaProps.maxLength)
                sbsTextArea.setError(correctText.orEmpty())
                return false
            }
        }
        return true
    }


    /**
     * Creates a new SBSTextArea and replaces the stored one, so each call detaches the model from
     * the previous view.
     */
    fun buildView(): View = createTextArea()

    private fun createTextArea(): View {

        // Labels, hint, placeholder and required error are all localization keys resolved against
        // the package.
        sbsTextArea = SBSTextArea(context, null).apply {
            setAccessibilityIdentifier(dto.identifier)

            // Minimum lines are set only when given; maxLines, maxLength and the counter flag are
            // applied unconditionally.
            textAreaProps.minimunLines?.let { setMinimumLines(it) }
            setMaxLines(textAreaProps.maxLines)
            setTextRequiredError(LocalizationUtils.getLocalizedString(packageName, textAreaProps.errorText))
            setTextHint(LocalizationUtils.getLocalizedString(packageName, textAreaProps.hint))
            setTextLabel(LocalizationUtils.getLocalizedString(packageName, textAreaProps.label))
            setTextPlaceholder(LocalizationUtils.getLocalizedString(packageName, textAreaProps.placeholder))
            resetPadding()
            setRequired(!textAreaProps.optional)
            configureCounter(textAreaProps.maxLength, textAreaProps.charCounter)
            isEnabled = !textAreaProps.disabled
            textAreaProps.shouldFocus?.let { shouldFocus ->
                isFocusable = shouldFocus
            }

            textEditText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit forwards the full current text, keyed by the props attribute, to
                    // the delegate from the base class.
                    inputDelegate?.setFieldValue(getIdentifier(), s.toString())
                }
            })
        }

        // Runs after the view is built, so provider state can override the disabled flag set from
        // props.
        refreshValidation()

        return sbsTextArea

    }

}
