/*
 * Backs the financial-information onboarding screens, and its behaviour depends on the screen name
 * last passed to onScreenChanged. On the "Liability" screen it keeps one MutableLiveData<Amount>
 * per liability row, chosen by the index parsed from a field identifier's suffix. On other screens
 * the single defaultLiveData serves every attribute. Choosing a liability type shows or hides that
 * row's fields, choosing a currency posts an amount in that currency to the matching LiveData, and
 * setFormValues restores the income and liability currencies. The rows only exist after
 * onScreenChanged("Liability") followed by one addLiabilityLiveData call per row.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.view.textfield.TextFieldDataProvider
import com.lornedor.onboarding.ui.common.IBottomActionListener
import com.lornedor.onboarding.ui.common.IMultiScreenDataProvider
import com.lornedor.onboarding.utils.StringUtils
import org.json.JSONObject

class FinancialInfoDataProvider(
  _context: Context,
  _stageName: String,
  action: (Any?) -> Unit,
  private val defaultTextKey: String? = null,
  _updateViewSpaceCallback: ((List<String>, Boolean) -> Unit)? = null,
) :
  OnboardingDataProvider(_context, _stageName, action), IMultiScreenDataProvider,
  IBottomActionListener, DropdownDataProvider, TextFieldDataProvider {

  private var actionCallback = action
  private val updateViewSpaceCallback = _updateViewSpaceCallback
  private val defaultLiveData = MutableLiveData<Amount>()
  private val liabilityLiveData = arrayListOf<MutableLiveData<Amount>>()
  /**
   * Fixed fallback row for observeAttribute when the parsed index is out of range; it yields the
   * first row's LiveData, or null when no rows were added.
   */
  private val liabilityIndex = 0
  private var screenName: String? = null
  var toggleState: Pair<Boolean, Boolean> = Pair(false, false)
  var additionalIncomeJson: JSONObject? = null
    private set
  private var selectedAction: String? = null

  //Publish new MutableLivaData on adding new liability
  fun addLiabilityLiveData() {
    liabilityLiveData.add(MutableLiveData())
  }

  //Store the selected action, Eg: skip
  fun setAction(action: String) {
    this.selectedAction = action
  }

  //Remove LiveData on removing liability
  fun removeLiabilityAt(index: Int) {
    // Removing shifts later rows down one place, so the next row index now maps to the following
    // LiveData; an out-of-range index leaves the list unchanged.
    try {
      liabilityLiveData.removeAt(index)
    } catch (e: IndexOutOfBoundsException) {
      //Ignoring exception
    }
  }

  fun updateAdditionalIncomeJson(additionalIncomeJson: JSONObject) {
    this.additionalIncomeJson = additionalIncomeJson
  }

  override val action: ((Any?) -> Unit)?
      get() = actionCallback
  override val labelSubtitle: String?
      get() = defaultTextKey
  //Update visibility of liability screen views
  private fun updateVisibilityViews(
    option: AutoCompleteItem,
    visibilityViews: List<String>,
  ) {
    // A null type shows all six row fields; "credit_card" shows only the last one (the card limit)
    // and hides the rest; any other type shows all but the card limit.
    when (option.contentDescription) {
      null -> {
        visibilityViews.forEach { showField(it) }
        updateViewSpaceCallback?.invoke(
          visibilityViews, true
        )
      }
      "credit_card" -> {
        // The callback is called for the whole list first and then again for the last field alone,
        // so the last field is reported twice with opposite flags, the second call coming last.
        visibilityViews.forEach { if (it != visibilityViews.last()) hideField(it) else showField(it) }
        updateViewSpaceCallback?.invoke(
          visibilityViews, false
        )
        updateViewSpaceCallback?.invoke(
          listOf(visibilityViews.last()), true
        )
      }
      else -> {
        visibilityViews.forEach { if (it != visibilityViews.last()) showField(it) else hideField(it) }
        updateViewSpaceCallback?.invoke(
          visibilityViews, true
        )
        updateViewSpaceCallback?.invoke(
          listOf(visibilityViews.last()), false
        )
      }
    }
  }

  override fun selectOption(identifier: String, option: AutoCompleteItem) {
    if (screenName == "Liability" && identifier.contains("liability_type")) {
      // If the parsed index is 2, the list is amount_2 through credit_card_limit_2.
      val visibilityViews = with(StringUtils.parseIndexSuffix(identifier)) {
        listOf("amount_$this", "installment_amount_$this", "installment_months_$this",
          "start_date_$this", "maturity_date_$this", "credit_card_limit_$this")
      }
      updateVisibilityViews(option, visibilityViews)
    }
    if (identifier.contains("currency")) {
      // A null content description falls back to the currency code of a default-built Amount.
      val code = option.contentDescription ?: Amount.Builder().build().getCurrencyCode()
      if (screenName == "Liability") {
        val index = StringUtils.parseIndexSuffix(identifier)
        // getOrNull passes null instead of throwing when no row was added for this index.
        postAmount(liabilityLiveData.getOrNull(index), code)
      } else {
        postAmount(defaultLiveData, code)
      }
    }
  }

  override fun observeAttribute(attribute: String): LiveData<*>? {
    return if (screenName == "Liability") {
      val index = StringUtils.parseIndexSuffix(attribute)
      if (index in 0..liabilityLiveData.lastIndex) {
        liabilityLiveData[index]
      } else {
        liabilityLiveData.getOrNull(liabilityIndex)
      }
    } else {
      defaultLiveData
    }
  }

  override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
    // The put also writes skip_liability into the stored additionalIncomeJson. Parsing its string
    // form returns a separate object to the caller.
    return if (selectedAction == "skip" && screenName == "Liability") {
      val incomeJson = additionalIncomeJson ?: JSONObject()
      incomeJson.put("skip_liability", true)
      JSONObject(incomeJson.toString())
    } else {
      super.collectFormValues(isValidationRequired)
    }
  }

  override fun setFormValues(values: JSONObject) {
    // A stored additionalIncomeJson takes precedence over the income_group object in values.
    val formObject = additionalIncomeJson ?: values.optJSONObject("income_group")
    formObject?.let {
      postAmount(defaultLiveData, it.optString("currency"))
      super.setFormValues(it)
    }
    values.optJSONArray("liabilities")?.let { jArray ->
      val size = jArray.length()
      for (i in 0 until size) {
        jArray.optJSONObject(i)?.let { jsonObject ->
          postAmount(liabilityLiveData.getOrNull(i), jsonObject.optString("currency_$i"))
          super.setFormValues(jsonObject)
        }
      }
    }
  }

  override fun onScreenChanged(screenName: String) {
    this.screenName = screenName
    // Entering the Liability screen drops all rows, so addLiabilityLiveData must be called again
    // for each row shown.
    if (screenName == "Liability") liabilityLiveData.clear()
  }
}
