/*
 * Wraps an ErrorCheckableCheckBoxView as a form field that registers itself with the form's data
 * provider, so the form can read, set, show, hide and validate it. The view exists only after
 * createCheckBoxView runs. Before that, visibility and value changes do nothing and getValue
 * returns null.
 */
package com.lornedor.foundation.lowcode.view.checkbox

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.CheckBoxProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

class CheckBoxModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data) {
    private val props: CheckBoxProps = Gson().fromJson(dto.props, CheckBoxProps::class.java)
    private var checkBoxView: ErrorCheckableCheckBoxView? = null

    init {
        (data as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    override fun getIdentifier(): String {
        return props.tag ?: ""
    }

    override fun hide() {
        checkBoxView?.visibility = View.GONE
    }

    override fun showError(errorMessage: String?) {
        checkBoxView?.showError(errorMessage.orEmpty())
    }

    /**
     * Only the exact string "true" checks the box; null or any other text, including "TRUE",
     * unchecks it.
     */
    override fun setValue(value: String?) {
        val isChecked = when (value) {
            "true" -> true
            else -> false
        }
        checkBoxView?.setValue(isChecked)
    }

    override fun show() {
        checkBoxView?.visibility = View.VISIBLE
    }

    /**
     * A required box fails only when its value is false; with no view yet the value is null and
     * the check passes.
     */
    override fun validate(): Boolean {
        if (props.isRequired) {
            val value = getValue()
            if (value == false) {
                this.checkBoxView?.setErrorVisible(true)
                return false
            } else {
                this.checkBoxView?.setErrorVisible(false)
            }
        }
        return true
    }

    fun createCheckBoxView(): View? {
        return ErrorCheckableCheckBoxView(context, null, props, dto.identifier, packageName).apply {
            this@CheckBoxModel.checkBoxView = this
            // The form's provider receives checkbox events only if it implements
            // CheckboxDataProvider; otherwise the listener is set to null.
            setCheckboxActionListener(this@CheckBoxModel.dataProvider as? CheckboxDataProvider)
        }
    }


    override fun getValue(): Boolean? {
        return checkBoxView?.getValue()
    }
}
