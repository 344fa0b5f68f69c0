/*
 * Adapts a title, optional key and checked flag into an option-list row whose tag is the title,
 * whose detail is the key and which has no footer.
 */
package com.lornedor.onboarding.ui.delivery

import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

internal class OptionItem(title: String, private val key: String?, checked: Boolean) :
    OptionListModel.OptionListData {

    private val title = title
    private val checked = checked

    override fun getTitle(): String? = title
    override fun getTag(): Any? = title
    override fun isChecked(): Boolean = checked
    override fun getDetail(): String? = key
    override fun getFooter(): String? = null
}
