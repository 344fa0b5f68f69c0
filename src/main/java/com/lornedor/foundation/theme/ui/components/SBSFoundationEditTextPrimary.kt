/*
 * Wraps a text field with an icon; its error state swaps the container's background drawable and
 * reveals an error label. Every view field is read through !!, so the views must be bound before
 * any method here runs. Editing while an error is shown restores the normal background, and no
 * change event is dispatched.
 */
package com.lornedor.foundation.theme.ui.components

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig

class SBSFoundationEditTextPrimary: SBSFoundationUIComponent(), TextWatcher {
    private var editText: EditText? = null
    private var iconImage: ImageView? = null
    private var errorText: TextView? = null
    private var inErrorState = false
    private var container: RelativeLayout? = null

    override fun setValue(value: Any?){
        if (value != null) {
            // Non-String values are ignored, and null leaves the current text untouched.
            if(value is String){
                editText!!.setText(value)
            }

        }
    }

    override fun getValue(): Any? {
        // Returns an empty string, not null, when nothing was typed.
        return editText!!.text.toString()
    }

    override fun getLayoutId(): Int = R.layout.sbs_foundation_edit_text_primary

    override fun setError(error: String?){
        inErrorState = true
        container!!.setBackgroundResource(R.drawable.edit_text_primary_background_error)
        errorText!!.visibility = View.VISIBLE
        errorText!!.text = error
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (inErrorState) {
            clearError()
        }
    }

    fun clearError() {
        inErrorState = false
        container!!.setBackgroundResource(R.drawable.edit_text_primary_background)
        errorText!!.visibility = View.GONE
        errorText!!.text = null
    }

    fun setColors(config: SBSFoundationPackageConfig){
        // Color.parseColor throws IllegalArgumentException if the theme's primary colour string is
        // not a recognised colour. The one parsed colour tints the text, the hint and the icon
        // alike.
        val color = Color.parseColor(config.themeConfig!!.colors.primary)
        editText!!.setTextColor(color)
        editText!!.setHintTextColor(color)
        editText!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        iconImage!!.setColorFilter(color)
    }

    fun setIcon(drawable: Drawable){
        iconImage!!.setImageDrawable(drawable)
    }

    fun setPasswordType(config: SBSFoundationPackageConfig){
        // Applies the theme's primary font and masks the typed characters on screen only, so
        // getValue still returns the plain text.
        editText!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        editText!!.transformationMethod = PasswordTransformationMethod()
    }
}
