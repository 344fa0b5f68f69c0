/*
 * Backs a product preview screen that has a terms checkbox and sticky buttons, drawing its content
 * from one OnboardingProduct. The detail rows are built from the product each time they are read:
 * a name row and a type row, then one row for each characteristic marked to show, each labelled by
 * a localized key and with a value formatted by that key. The checkbox state arrives through
 * setChecked and is added to the collected form values. The image URL and the "product_name" value
 * also come from the product, and rows built from mappings drop their description and take the
 * third mapping field as their title.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.CheckBoxStickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.image.ImageModelDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.lowcode.view.stickybutton.SBSTextStyler
import com.lornedor.onboarding.data.model.OnboardingProduct
import org.json.JSONObject
import java.util.Currency

class ProductPreviewDataProvider(
    _context: Context,
    _stageName: String,
    override val action: (Any?) -> Unit,
    private val checkBoxTextAction: ((Any?) -> Unit)?,
    override val bottomButtonAction: ((Any?) -> Unit)?,
    override val topButtonAction: (Any?) -> Unit,
    private val checkBoxTextStyler: MutableLiveData<SBSTextStyler>,
    private val product: OnboardingProduct,
    private val termsAndConditionRequiredListener: MutableLiveData<Boolean>?
) : OnboardingDataProvider(_context, _stageName, action), RowDetailDataProvider, CheckBoxStickyButtonActionDataProvider, ImageModelDataProvider {

    /**
     * Stays false until setChecked is called.
     */
    private var termsAccepted: Boolean = false

    /**
     * Defaults to this provider until setParentProvider replaces it; objectDataProvider keeps
     * returning this either way.
     */
    private var parentProvider: ObjectDataProvider? = this

    override fun getCheckBoxTextAction(): ActionCallback? {
        return checkBoxTextAction
    }

    /**
     * A new list is built on each read, so it tracks the product's current characteristics, and a
     * caller changing the returned list does not affect later reads.
     */
    override val rowDetailList: ArrayList<RowDetail>
        get() = ArrayList(buildDetailRows(product))

    private fun buildDetailRows(product: OnboardingProduct): List<RowDetail> {
        // For example, a productType of "Savings Account" matches case-insensitively and gets
        // "account_type"; "Credit Card" gets "product_type".
        val productTypeKey = if (product.productType.contains("account", ignoreCase = true)) {
            "account_type"
        } else {
            "product_type"
        }

        val coreRows = listOf(
            createRowDetail("account_name", product.productTitle),
            createRowDetail(productTypeKey, product.productType),
        )

        // Characteristic rows for the characteristics to show
        val characteristicRows = product.characteristics
            .filter { it.isShow }
            .map { characteristic ->
                createRowDetail(
                    identifier = "product_characteristic_${characteristic.fieldName}",
                    value = characteristic.valueSelected
                )
            }

        // Rows come out as name, type, then the shown characteristics in their original order.
        return coreRows + characteristicRows
    }

    private fun createRowDetail(identifier: String, value: String?): RowDetail {
        val rowDetail = RowDetail()
        // The footer holds the localized label for the key, and the unit holds the formatted
        // value.
        rowDetail.footer = LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.ONBOARDING, identifier)

        rowDetail.unit = when {
            // For example, a value of "2.5" becomes "2.5%"; a null value stays null.
            identifier.contains("creditor_interest_rate") || identifier.contains("interest_rate") -> {
                value?.let { "$it%" }
            }

            identifier.contains("minimum_initial_deposit") -> {
                // For example, with a "currency" characteristic of "EUR" and a value of "100", the
                // unit becomes the currency's symbol for the default locale followed by "100".
                val currencyCode = getCurrency()
                if (currencyCode != null) {
                    try {
                        val currency = Currency.getInstance(currencyCode)
                        currency.symbol + value
                    } catch (e: IllegalArgumentException) {
                        // Currency.getInstance throws IllegalArgumentException for a code it does
                        // not know, so the raw value is shown without a symbol.
                        value
                    }
                } else {
                    value
                }
            }

            else -> value
        }

        return rowDetail
    }

    override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
        // When the base returns null, no terms flag is added and null is passed on.
        val jo = super.collectFormValues(isValidationRequired) ?: return null
        jo.put("terms_and_conditions_acceptance", termsAccepted)
        return jo
    }

    fun isTermsAndConditionRequiredLiveData(): MutableLiveData<Boolean>? {
        return termsAndConditionRequiredListener
    }

    override fun setChecked(isChecked: Boolean) {
        termsAccepted = isChecked
    }

    override fun getCheckBoxTextStylerLiveData(): MutableLiveData<SBSTextStyler> {
        return checkBoxTextStyler
    }

    fun getParentProvider(): ObjectDataProvider? {
        return parentProvider
    }

    override fun setParentProvider(objectData: ObjectDataProvider?) {
        parentProvider = objectData
    }

    override val objectDataProvider: ObjectDataProvider
        get() = this
    /**
     * Takes the first characteristic whose fieldName is "currency"; null when there is none.
     */
    private fun getCurrency() = product.characteristics
        .find { characteristic -> characteristic.fieldName == "currency" }
        ?.valueSelected

    /**
     * Only "product_name" is answered from the product; every other key goes to the base lookup.
     */
    override fun getValue(key: String): String? {
        if (key == "product_name") {
            return product.productTitle
        }

        return super.getValue(key)
    }

    override fun createRowDetail(
        identifier: String?,
        mapping: SBSMapping,
        packageType: LowCodeController.PACKAGE
    ): RowDetail? {
        // Calls the RowDetailDataProvider implementation directly, naming that supertype.
        val rowDetail = super<RowDetailDataProvider>.createRowDetail(identifier, mapping, packageType)
        // The row keeps no description; its value comes from the third mapping entry
        rowDetail?.description = null
        // getOrNull(2) gives null instead of throwing when the mapping has fewer than three
        // fields.
        rowDetail?.title = resolveValue(mapping.fields?.getOrNull(2))
        return rowDetail
    }

    /**
     * The passed value is ignored; the product's image is returned for every call.
     */
    override fun resolveImageUrl(value: String?): String? {
        return product.productImage
    }
}
