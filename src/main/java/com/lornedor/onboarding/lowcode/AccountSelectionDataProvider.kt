/*
 * Feeds an option list of account products to a screen. setAccountProductInstances stores the
 * list, and each getOptions call maps it to new row models. Until the list is set, getOptions
 * returns no options. The title follows the error LiveData passed in, and picking an option calls
 * the given callback.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.data.model.AccountProductInstance

internal class AccountSelectionDataProvider(context: Context, stageName: String, action: (Any?) -> Unit, private val errorObserver: LiveData<String?>, private val onOptionSelected: (Any?) ->  Unit) :
    OnboardingDataProvider(context, stageName, action), OptionListDataProvider {

    private var accountProductInstances: List<AccountProductInstance> = listOf()

    override fun getSelectionAction(): (Any?) -> Unit =
        onOptionSelected

    fun setAccountProductInstances(accountProductInstances: List<AccountProductInstance>) {
        this.accountProductInstances = accountProductInstances
    }

    override val action: (Any?) -> Unit = action
    /**
     * No attribute is ever reported as enabled, whatever name is asked for.
     */
    override fun isAttributeEnabled(attribute: String?): Boolean = false
    override fun getTitleLiveData(): LiveData<String?> =
        errorObserver
    /**
     * This provider exposes no state LiveData.
     */
    override fun getStateLiveData(): LiveData<*>? =
        null

    override fun getOptions(): List<OptionListModel.OptionListData> =
        accountProductInstances.map {
            AccountProductListData(it)
        }
}
