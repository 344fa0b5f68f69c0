package com.lornedor.foundation.common.utils.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.LiveData
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.common.entity.Amount

/**
 * Amount entry on a text field: the raw amount behind the typed text is reported on every change,
 * and the text is shown formatted for the amount's currency once the field loses focus.
 */
object AmountInputUtils {

    /**
     * @param amountLiveData holds the Amount whose currency and locale format the input; without a
     * value a default Amount is used
     * @param onRawAmount receives the raw amount ("1234.50"), or null while the text is not a
     * number
     */
    fun setupAmountInput(
        context: Context,
        textField: SBSTextField,
        amountLiveData: LiveData<*>?,
        onRawAmount: (String?) -> Unit
    ) {
        val editText = textField.textEditText ?: return
        fun amount(): Amount = amountLiveData?.value as? Amount ?: Amount.Builder().build()

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onRawAmount(amount().parseAmount(s?.toString())?.toPlainString())
            }
        })

        val previousListener = editText.onFocusChangeListener
        editText.setOnFocusChangeListener { view, hasFocus ->
            previousListener?.onFocusChange(view, hasFocus)
            if (!hasFocus) {
                val text = editText.text?.toString().orEmpty()
                if (text.isNotEmpty()) {
                    val formatted = amount().formatNormalizedInput(text)
                    if (formatted != text) editText.setText(formatted)
                }
            }
        }
    }
}
