package com.lornedor.foundation.sme.invite.data.entity

import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class SMERoleEntityData(
    private val row1: String,
    private val row2: String?,
    private val row3: String?,
    defaultChecked: Boolean,
    override val tag: Any?,
) : OptionListModel.OptionListData {
    /**
     * Fixed when the object is built; the selection is tracked through onFieldChanged, not here.
     */
    override val isChecked: Boolean = defaultChecked

    override fun getTitle() = row1
    override fun getDetail() = row2
    override fun getFooter() = row3
}
