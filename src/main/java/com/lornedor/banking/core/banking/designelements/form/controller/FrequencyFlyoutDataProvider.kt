/*
 * Feeds an option list with one entry for each key of the given map, and each entry is titled and
 * tagged by its key. A selection goes to the supplied callback. The title is read from the error
 * LiveData, and the state carries the preselected value.
 */
package com.lornedor.banking.core.banking.designelements.form.controller

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class FrequencyFlyoutDataProvider(
    private val data: Map<String, Any>,
    packageName:LowCodeController.PACKAGE,
    private var onOptionSelection: (Any?) -> Unit,
    private var errorObserver: LiveData<String>,
    private var selectedOptionValue: String
):DataProvider(packageName), OptionListDataProvider {
    /**
     * Only the keys are used and the map values are ignored; entries follow the map's iteration
     * order.
     */
    override fun getOptions(): List<OptionListModel.OptionListData> =
         data.map { FrequencySelectionDetails(it.key) }
    override fun getSelectionAction(): ((Any?) -> Unit) = onOptionSelection
    override fun getTitleLiveData(): LiveData<String> = errorObserver

    /**
     * Each call returns a new LiveData that already holds selectedOptionValue; setValue requires
     * the main thread.
     */
    override fun getStateLiveData(): LiveData<String> {
        val data = MutableLiveData<String>()
        data.setValue(selectedOptionValue)
        return data
    }

     class FrequencySelectionDetails(val frequency:String) : OptionListModel.OptionListData {

         override fun getTag(): Any = frequency

         /**
          * Always unchecked, whatever selectedOptionValue holds.
          */
         override fun isChecked()= false

         override fun getTitle(): String =frequency

         override fun getDetail(): String? = null

         override fun getFooter(): String? = null

    }

}
