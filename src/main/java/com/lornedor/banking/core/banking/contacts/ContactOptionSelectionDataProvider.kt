package com.lornedor.banking.core.banking.contacts

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

/**
 * Data provider for email and phone number list to select.
 *
 * @param emailPhoneNumberList - list of contact options
 * @param onOptionSelected - method to get invoked when item selected
 * @param errorObserver - live data containing title error text
 * @param action - callback provided as the screen action
 * @param selectedOptionValue - value of the option which has been selected
 * @param defaultTextKey - default title text key
 */
class ContactOptionSelectionDataProvider(
    private val emailPhoneNumberList: List<HashMap<String, String>>,
    private val onOptionSelected: (Any?) -> Unit,
    private val errorObserver: LiveData<*>,
    override val action: (String) -> Unit,
    defaultTextKey: String?,
    private var selectedOptionValue: String
) : OptionListDataProvider, ActionScreenDataProvider, LabelScreenDataProvider {

    override fun getSelectionAction(): (Any?) -> Unit = onOptionSelected
    override fun getTitleLiveData(): LiveData<*> = errorObserver
    override val labelSubtitle = defaultTextKey
    override var objectDataProvider: ObjectDataProvider? = null

    /**
     * Each call creates a new LiveData; postValue delivers the value asynchronously on the main
     * thread, so it is not set when this returns.
     */
    override fun getStateLiveData(): LiveData<String> {
        return MutableLiveData<String>().apply {
            postValue(selectedOptionValue)
        }
    }

    /**
     * Flattens every map entry into its own option, so a map with several entries yields several
     * options. An option is checked when its key equals selectedOptionValue, so duplicate keys all
     * appear checked.
     */
    override fun getOptions(): List<OptionListModel.OptionListData> {
        val optionListDataList: ArrayList<OptionListModel.OptionListData> = arrayListOf()
        emailPhoneNumberList.forEach { option ->
            option.forEach { (key, value) ->
                optionListDataList.add(
                    ContactSelectionDetails(
                        emailOrMobileNumberKey = key,
                        emailOrMobileNumberValue = value,
                        checked = selectedOptionValue == key
                    )
                )
            }
        }
        return optionListDataList
    }

    /**
     * Data for contact selection options
     *
     * @param emailOrMobileNumberKey - key string for option
     * @param emailOrMobileNumberValue - option value
     * @param checked - flag indicating state of selection
     */
    class ContactSelectionDetails(
        private val emailOrMobileNumberKey: String,
        private val emailOrMobileNumberValue: String,
        private val checked: Boolean
    ) : OptionListModel.OptionListData {

        override fun getTitle(): String? {
            return BankingLowcodeHelper.localizeText(toContactType(emailOrMobileNumberValue))
        }

        /**
         * Method to get contact type.
         */
        private fun toContactType(emailOrMobileNumberValue: String): String {
            // Any value containing "email_address" maps to that type; everything else, including
            // an empty string, is treated as a phone number.
            return when {
                emailOrMobileNumberValue.contains("email_address") -> "email_address"
                else -> "phone_number"
            }
        }

        override fun getDetail(): String? {
            return emailOrMobileNumberKey
        }

        override fun getFooter(): String? {
            return null
        }

        /**
         * The tag is the localized title, so options of the same contact type share a tag.
         */
        override fun getTag(): String? {
            return getTitle()
        }

        override fun isChecked(): Boolean {
            return checked
        }

        fun getEmailOrMobileNumberKey(): String {
            return emailOrMobileNumberKey
        }

        fun getEmailOrMobileNumberValue(): String {
            return emailOrMobileNumberValue
        }
    }
}
