/*
 * Fills a flyout option list with the sub-billers taken from one biller's items. Each option shows
 * only the sub-biller's name and carries that sub-biller as its tag. Selections go to
 * onOptionSelection and actions go to the action handler. There is no title or state LiveData.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import androidx.lifecycle.LiveData
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class SubcategoryFlyoutDataProvider(
    private var biller: Biller,
    private var onOptionSelection: (Any) -> Unit,
    override val action: (String) -> Unit
) : DataProvider(LowCodeController.PACKAGE.BANKING), OptionListDataProvider,
    ActionScreenDataProvider {
    override fun getTitleLiveData(): LiveData<String>? {
        return null
    }

    override fun getStateLiveData(): LiveData<Any>? = null
    /**
     * If items is null the list is empty; otherwise it keeps the items in their order.
     */
    override fun getOptions(): List<OptionListModel.OptionListData> {
        val listData = arrayListOf<BillerOptionListData>()
        biller.items?.let { items ->
            for (billerItem in items) {
                listData.add(BillerOptionListData(billerItem))
            }
        }
        return listData
    }

    /**
     * Wraps a single sub-biller, not the parent biller held by the provider.
     */
    class BillerOptionListData(private val biller: Biller) : OptionListModel.OptionListData {
        override fun getTitle() = biller.name
        override fun getDetail(): String? = null
        override fun getFooter(): String? = null
        override fun getTag() = biller
        override fun isChecked() = false
    }

    override fun getSelectionAction() = onOptionSelection
}
