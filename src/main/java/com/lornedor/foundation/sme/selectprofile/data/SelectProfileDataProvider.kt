/*
 * Supplies an option list of access profiles, one row per AccessProfile, and exposes the top and
 * bottom button actions passed to its constructor. getOptions builds AccessProfileOptionListData
 * rows. Each row's title is the customer name and its tag is the profile's customer id, and a row
 * is checked when that id equals the current customerId. A selection goes back to the
 * onOptionSelected callback through getSelectionAction.
 */
package com.lornedor.foundation.sme.selectprofile.data

import androidx.lifecycle.LiveData
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO.AccessProfile
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class SelectProfileDataProvider(
        private val accessProfile: List<AccessProfile>,
        override val topButtonAction: (String) -> Unit, override val bottomButtonAction: ((String) -> Unit)?,
        private val customerId: String?, private var onOptionSelected: (data: Any?) -> Unit
) : OptionListDataProvider, StickyButtonActionDataProvider {

    /**
     * Delegates to the default implementation from OptionListDataProvider.
     */
    override fun isAttributeEnabled(id: String?) = super<OptionListDataProvider>.isAttributeEnabled(id)
    override fun getTitleLiveData(): LiveData<*>? = null


    override fun getStateLiveData(): LiveData<*>? = null

    override fun getOptions(): MutableList<OptionListModel.OptionListData> {
        val options = mutableListOf<OptionListModel.OptionListData>()
        accessProfile.forEach { profile ->
            val imageName = when (profile.customerCategory) {
                "NATURAL_PERSON" -> "profile"
                else -> "business"
            }
            options.add(AccessProfileOptionListData(
                    profile.customerName ?: "",
                    null,
                    null,
                    profile.customerId,
                    profile.customerId == customerId,
                    imageName to ThemeConfig.iconColor))
        }
        return options
    }

    override fun getSelectionAction(): (data: Any?) -> Unit {
        return onOptionSelected
    }


    /**
     * A read-only holder that maps the three text rows, the tag, the checked flag and the icon
     * pair onto OptionListData. As an inner class, it keeps a reference to the provider.
     */
    inner class AccessProfileOptionListData(private val row1: String,
                                            private val row2: String?,
                                            private val row3: String?,
                                            private val tagAbstract: Any?,
                                            private val selected: Boolean,
                                            private val imageInfo: Pair<String?, Int?>) : OptionListModel.OptionListData {

        override fun getTitle(): String {
            return row1
        }

        override fun getDetail(): String? {
            return row2
        }

        override fun getIcon(): Pair<String?, Int?> {
            return imageInfo
        }

        override fun isChecked(): Boolean {
            return selected
        }

        override fun getFooter(): String? {
            return row3
        }

        override fun getTag(): Any? {
            return tagAbstract
        }
    }
}
