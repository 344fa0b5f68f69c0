/*
 * Supplies data for a message reply screen: a text area whose content attribute is always reported
 * as set, a localized max-length error text, a title string and fixed paging answers. A field
 * change only re-runs validation on the content field, and dropdown selections are ignored.
 */
package com.lornedor.foundation.message.data

import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.controller.TextAreaDataProvider

class MessageDataProvider(
    private val title: String?,
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)?,
    val errorLiveData: SingleLiveEvent<*>
) : TextAreaDataProvider(),
    StickyButtonActionDataProvider,
    DropdownDataProvider, ObjectDataProvider {
    companion object {
        private const val maxLengthErrorKey = "text_area_max_length_exceeded_error"
        private const val contentKey = "content"
    }

    /**
     * Only the content attribute is overridden, and every other attribute falls back to the base
     * class state.
     */
    override fun getAttributeState(attribute: String): Boolean? {
        return if (attribute == contentKey) true else super.getAttributeState(attribute)
    }

    override fun getCharacterCountText(count: Int): String {
        return LocalizationUtils.getLocalizedString(
            LowCodeController.PACKAGE.FOUNDATION, maxLengthErrorKey, count.toString()
        )
    }

    /**
     * Paging answers are constant: more pages are always reported and the page count is always 20.
     */
    override fun hasMorePages(): Boolean = true

    override fun getPageCount(): Int = 20

    /**
     * For message.title the localized reply prefix and the title are joined by one space, so a
     * title of Invoice gives the prefix, a space, then Invoice. Any other key gives an empty
     * string.
     */
    override fun getValue(key: String): String {
        return when (key) {
            "message.title" -> "${
                LocalizationUtils.getLocalizedString(
                    LowCodeController.PACKAGE.FOUNDATION, "message_reply_on_title"
                )
            } $title"

            else -> ""
        }
    }

    /**
     * Both identifier and value are ignored. Any field change re-validates the content field
     * model, and nothing happens if that model is absent.
     */
    override fun setFieldValue(identifier: String, value: Any) {
        val model = getFieldModel(contentKey)
        model?.validate()
    }

    override fun selectOption(identifier: String, option: AutoCompleteItem) {
        // Nothing to do
    }
}
