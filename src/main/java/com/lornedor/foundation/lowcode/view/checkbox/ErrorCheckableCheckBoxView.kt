/*
 * A vertical layout that stacks a checkbox, an optional tappable link and an optional hidden error
 * line. The link appears only when the hint is truncated, and the error line only for required
 * boxes. The full constructor builds these children in that order from CheckBoxProps, localizing
 * the texts for the given package. Check changes and link taps go to a CheckboxDataProvider
 * attached later through setCheckboxActionListener; until then those events are dropped.
 */
package com.lornedor.foundation.lowcode.view.checkbox

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSCheckbox
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.CheckBoxProps
import com.lornedor.foundation.lowcode.controller.LowCodeController

class ErrorCheckableCheckBoxView : LinearLayout {
    lateinit var checkboxView: SBSCheckbox
    private var errorView: SBSTextView? = null
    private lateinit var checkboxProps: CheckBoxProps
    private var labelTruncated = false
    private var dataProvider: CheckboxDataProvider? = null
    private lateinit var packageName: LowCodeController.PACKAGE

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        props: CheckBoxProps,
        identifier: String?,
        _packageName: LowCodeController.PACKAGE
    ) : this(context, attrs) {
        this.checkboxProps = props
        this.packageName = _packageName
        addView(createCheckBoxView(identifier))
        // This check relies on createCheckBoxView having just run, since that call is what sets
        // labelTruncated.
        if (labelTruncated) {
            props.hintText?.let {
                addView(createHyperLinkView(it))
            }
        }
        // No error view exists unless the box is required and has error text; without it,
        // setErrorVisible and showError do nothing.
        if (props.isRequired) {
            props.errorText?.let {
                addView(createErrorView(errorMessage = it))
            }
        }
    }

    private fun createCheckBoxView(identifier: String?): SBSCheckbox {
        val sbsCheckBox = SBSCheckbox(context, null)
        var hintText = LocalizationUtils.getLocalizedString(this.packageName, checkboxProps.hint)
        // The hint is cut once its length reaches the limit. With maxHintLength 10, a 12-character
        // hint becomes its first 10 characters plus "...", and a hint of exactly 10 characters is
        // also marked truncated.
        if (hintText.length >= checkboxProps.maxHintLength) {
            labelTruncated = true
            hintText = hintText.substring(startIndex = 0, endIndex = checkboxProps.maxHintLength) + "..."
        }
        sbsCheckBox.setTextHint(hintText)
        sbsCheckBox.setTextLabel(LocalizationUtils.getLocalizedString(this.packageName, checkboxProps.label))
        identifier?.let {
            sbsCheckBox.setAccessibilityIdentifier(it)
        }
        this.checkboxView = sbsCheckBox
        sbsCheckBox.setCheckBoxStyle(
            SBSCheckbox.CheckBoxStyle.fromValue(checkboxProps.position) ?: SBSCheckbox.CheckBoxStyle.SINGLE)
        sbsCheckBox.setOnCheckboxStatusChangedListener { isChecked: Boolean ->
            if (isChecked) setErrorVisible(false)
            // The provider is read when the event fires, so one attached after construction still
            // receives changes.
            dataProvider?.onCheckChanged(sbsCheckBox.isChecked())
        }
        return sbsCheckBox
    }

    private fun createErrorView(
        typography: SBSTextView.SBSTextViewStyle = SBSTextView.SBSTextViewStyle.FOOTNOTE_REGULAR,
        errorMessage: String
    ): SBSTextView {
        val errorView = SBSTextView(this.context, null)
        errorView.let {
            it.setStyle(typography)
            it.text = LocalizationUtils.getLocalizedString(packageName, errorMessage)
            // The error text takes the color that SBSComponentImp reports as borderColor.
            it.setTextColor(SBSComponentImp(it.resources, it.context, false).borderColor)
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        this.errorView = errorView
        // Starts hidden; validate or showError reveals it.
        errorView.visibility = View.GONE
        return errorView
    }

    private fun createHyperLinkView(hyperLinkText: String): SBSTextView? {
        val hyperLinkView = SBSTextView(this.context, null)
        hyperLinkView.let {
            it.text = LocalizationUtils.getLocalizedString(packageName, hyperLinkText)
            ThemeConfig.primaryColor?.let { textColor ->
                it.setTextColor(textColor)
            }
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            it.setOnClickListener {
                // The link passes the checkbox's tag to the provider.
                dataProvider?.onLinkClick(checkboxProps.tag)
            }
        }
        return hyperLinkView
    }

    /**
     * Needs checkboxView, which only the full constructor sets.
     */
    fun getValue(): Boolean = checkboxView.isChecked()

    fun setErrorVisible(isVisible: Boolean) {
        errorView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the given message as is, without localizing it.
     */
    fun showError(errorMessage: String) {
        errorView?.text = errorMessage
        setErrorVisible(true)
    }

    fun setCheckboxActionListener(_listener: CheckboxDataProvider?) {
        dataProvider = _listener
    }

    fun setValue(isChecked: Boolean) {
        checkboxView.setChecked(isChecked)
    }

}
