/*
 * Backs the basic-info stage, which has a gender option list, linked nationality dropdowns and a
 * row showing the full name. setFormValues pushes the stored gender and name into LiveData before
 * the parent fills the fields. collectFormValues adds the chosen gender and returns nothing until
 * one is picked. Gender errors go to genderErrorObserver, which also serves as the option list's
 * title LiveData.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.onboarding.data.model.DropDownValue
import org.json.JSONArray
import org.json.JSONObject

class BasicInfoDataProvider(
    _context: Context,
    _stageName: String,
    private val genderErrorObserver: MutableLiveData<String>,
    override var action : (Any?) -> Unit,
    private val defaultTextKey: String? = null
) : OnboardingDataProvider(_context,_stageName,action), OptionListDataProvider, DropdownDataProvider, RowDetailDataProvider {
    private val genderLiveData = MutableLiveData<String>()
    private val rowDetailsLiveData = MutableLiveData<ArrayList<RowDetail>>()
    private var selectedOption : OptionListModel.OptionListData? = null
    private var mappingValue : String? = null

    /**
     * Keeps the resolved first mapping field so that postFullName can use it as the row footer;
     * the interface's default still builds the row.
     */
    override fun createRowDetail(identifier: String?, mapping: SBSMapping, packageType: LowCodeController.PACKAGE): RowDetail? {
        mappingValue = resolveValue(mapping.fields?.getOrNull(0))
        return super<RowDetailDataProvider>.createRowDetail(identifier,mapping,packageType)
    }



    override fun getStateLiveData(): LiveData<String> {
        return genderLiveData
    }

    /**
     * Replaces the list with a single row; the LiveData value setter must run on the main thread.
     * setFormValues passes optString, which is never null, so the stored full_name fallback
     * applies only when the method is called without an argument.
     */
    fun postFullName(fullName : String? = null) {
        val _rowDetail = RowDetail()
        _rowDetail.footer = mappingValue
        _rowDetail.unit  = fullName ?: super.getValue("full_name")
        rowDetailsLiveData.value = arrayListOf(_rowDetail)
    }

    override fun getOptions(): List<Any>? {
        return null
    }

    /**
     * A selection that is not OptionListData clears selectedOption and leaves any error in place.
     */
    override fun getSelectionAction(): (Any) -> Unit = {
        selectedOption = it as? OptionListModel.OptionListData
        if (selectedOption != null) {
            genderErrorObserver.value = ""
        }
    }

    override fun getTitleLiveData(): LiveData<String> {
        return genderErrorObserver
    }

    // Passes the chosen value of one nationality field on to the other one.
    override fun selectOption(identifier: String, option: AutoCompleteItem) {
        // Without a contentDescription, null is passed instead of a list.
        putDropDownValues(if (identifier == "nationality") "other_nationality" else "nationality",option.contentDescription?.let { arrayListOf(DropDownValue(value = it))})
    }
    override fun setFormValues(_formObject: JSONObject) {
        genderLiveData.value = _formObject.optString("gender")
        postFullName(_formObject.optString("full_name"))
        super.setFormValues(_formObject)
    }

    override val objectDataProvider: ObjectDataProvider
        get() = this

    override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
        val stageValue = super.collectFormValues(isValidationRequired)
        // Without a gender choice, the error is posted and null is returned whatever
        // isValidationRequired is or the parent collected.
        selectedOption?.let {
            stageValue?.put("gender", it.getTitle())
            return stageValue
        }
        genderErrorObserver.value =
            OnboardingTranslationHelper.getLocalizedText("please_make_a_selection")
        return null
    }

    /**
     * Each message key is field_error, e.g. field gender and error required give gender_required;
     * gender goes to the option list, other fields to showFieldError. getJSONObject throws on a
     * non-object entry.
     */
    override fun applyParameterErrors(errors: JSONArray) {
        val size = errors.length()
        for (i in 0 until size) {
            val errorObject = errors.getJSONObject(i)

            val field = errorObject.optString("field", "")
            val error = errorObject.optString("error", "")
            if (field == "gender") {
                genderErrorObserver.value = "${field}_${error}"
            } else
                showFieldError(field, "${field}_${error}")
        }
    }


    override val rowDetailLiveData: LiveData<ArrayList<RowDetail>>
        get() = rowDetailsLiveData

    override fun getValue(key: String): String? {
        if (key == "name")  return ""
        else return super.getValue(key)
    }

    override val labelSubtitle: String?
        get() = defaultTextKey

    companion object
}
