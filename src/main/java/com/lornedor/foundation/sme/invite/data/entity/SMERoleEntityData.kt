/*
 * Adapts one role entry to the option list's data interface: three text rows, a preset checked
 * state and an opaque tag, each returned unchanged by its getter.
 */
package com.lornedor.foundation.sme.invite.data.entity

import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class SMERoleEntityData(
    private val row1: String,
    private val row2: String?,
    private val row3: String?,
    private val defaultChecked: Boolean,
    private val tag: Any?,
) : OptionListModel.OptionListData {
    override fun isChecked(): Boolean = defaultChecked

    override fun getTag(): Any? = tag

    override fun getTitle() = row1
    override fun getDetail() = row2
    override fun getFooter() = row3
}
