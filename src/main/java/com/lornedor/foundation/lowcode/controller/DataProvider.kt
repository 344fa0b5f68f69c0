/*
 * Resolves a configured key-value into display text by its type: passed through as is, localized
 * with arguments drawn from the model, or read from the model directly.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class DataProvider(
    private val packageType: LowCodeController.PACKAGE,
    private val model: ObjectDataProvider? = null
) : ViewModelFactory.ScreenDataProvider {

    fun resolveValue(keyValue: KeyValue?): String {
        // A null keyValue or an unlisted type falls to the empty-string branch.
        return when (keyValue?.type) {
            ValueType.ACTION,
            ValueType.IMAGE -> {
                keyValue.value
            }

            ValueType.TRANSLATION -> {

                var formattingElements: Array<String> = arrayOf()

                // Content entries whose model value is null are skipped, so later arguments shift
                // position; with no model, no arguments are collected.
                keyValue.content?.forEach { contentValue ->
                    val value = model?.getValue(contentValue.value)
                    value?.let { formattingElements = formattingElements.plus(it) }
                }

                if (formattingElements.isNotEmpty()) {
                    LocalizationUtils.getLocalizedString(packageType, keyValue.value, *formattingElements)
                } else {
                    // Without any arguments, the configured formattedText is passed as the single
                    // format argument instead.
                    LocalizationUtils.getLocalizedString(packageType, keyValue.value, keyValue.formattedText)
                }
            }

            ValueType.API_FIELD -> {
                model?.getValue(keyValue.value) ?: ""
            }

            else -> ""
        }
    }
}
