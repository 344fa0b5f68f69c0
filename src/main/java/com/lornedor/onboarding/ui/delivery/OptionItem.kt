package com.lornedor.onboarding.ui.delivery

import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

internal class OptionItem(title: String, private val key: String?, checked: Boolean) :
    OptionListModel.OptionListData {

    override val title = title
    /**
     * The title doubles as the tag, so options with equal titles share a tag.
     */
    override val tag = title
    override val isChecked = checked
    override val detail = key
    override val footer = null
}
