/*
 * Holds the account and payment-type results for the transfer list and turns configured categories
 * into menu design elements. loadAccounts and loadPaymentTypes run in viewModelScope and publish
 * into the two LiveData fields the widget observes. buildCategories filters and orders the loaded
 * types by the props, and toDesignElement wraps each category as a content menu with a common item
 * template.
 */
package com.lornedor.dbs.app.custom.transferlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.lornedor.dbs.app.custom.qrcode.generator.QRApiController
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuItemTemplate
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuProps

import kotlinx.coroutines.launch

class TransferListWidgetViewModel : ViewModel() {

    private var qrApiController = QRApiController()
    private var transferListController = TransferListController()
    /**
     * Written by getAllAccounts, which receives this LiveData itself rather than returning a
     * value.
     */
    val accountsLiveData = MutableLiveData<Result<*>?>()
    val paymentTypesLiveData = MutableLiveData<Result<*>?>()

     fun toDesignElement(categorizedPayments: CategorizedPayments): SBSDesignElementDTO {
        // The category title serves as both the menu title and its attribute.
        val menuProps = SBSMenuProps(
            itemTemplate = createMenuItemTemplate(),
            sbsNavigationElementDTOs = toNavigationElements(categorizedPayments.paymentTypes),
            title = categorizedPayments.categoryTitle,
            attribute = categorizedPayments.categoryTitle,
            showDescriptionWithBullet = null
        )
        // The props become a JSON tree inside a design element of type content-menu.
        return SBSDesignElementDTO(
            "content-menu", "", null,
            Gson().toJsonTree(menuProps), null
        )
    }

    /**
     * Parsed from fixed JSON on every call, so each menu gets its own template object.
     */
    fun createMenuItemTemplate(): SBSMenuItemTemplate = Gson().fromJson(
                """
                {
                    "right_icon": "chevron_right",
                    "startTitle": {
                        "typography": "calloutRegular",
                        "alignment": "left"
                    },
                    "startDescription": {
                        "typography": "footnoteRegular",
                        "alignment": "left"
                    }
                }
                """.trimIndent(), SBSMenuItemTemplate::class.java)


     /**
      * A description is kept only when its rule asks for one, the payment id fills two slots, and
      * a missing category falls back to payment.
      */
     fun toNavigationElements(paymentTypes: List<DisplayablePayment>): List<SBSNavigationElementDTO> = paymentTypes.map {
        SBSNavigationElementDTO(
            it.label, if (it.showDescription) it.description else null,
            it.id, "navigation_menu", it.id,
            it.category ?: "payment", ""
        )
    }

     fun buildCategories(
         accountList: List<*>,
        paymentsFromAPI: List<PaymentTypesResponse.PaymentTypesData>,
        props: TransferTypeListProps
    ):List<CategorizedPayments>{
        // With fewer than two accounts, types in category Internal_transfer are dropped; types
        // without a code are dropped, and a repeated code keeps the last entry.
        val paymentTypes = paymentsFromAPI.let { apiPaymentTypes ->
            if (accountList.size < 2)
                apiPaymentTypes.filter { it.attributes.category!= "Internal_transfer" }
            else apiPaymentTypes
        }.mapNotNull { data -> data.attributes.code?.let { it to data } }.toMap()

        // Output follows the props order, not the API's: rules whose code was not loaded are
        // skipped and an empty category is left out, so rules A and B with only B loaded give one
        // item.
        return props.categories.mapNotNull { category ->
                category.paymentRules.mapNotNull { rule ->
                    paymentTypes[rule.code]?.let {
                        DisplayablePayment(
                            it.id,
                            it.attributes.label, it.attributes.description,
                            it.attributes.category, rule.showDescription
                        )
                    }
                }.takeIf { it.isNotEmpty() }?.let { paymentTypes ->
                    CategorizedPayments(
                        categoryTitle = category.title,
                        paymentTypes = paymentTypes
                    )
                }
        }

    }

     fun loadAccounts() {
        viewModelScope.launch {
            qrApiController.getAllAccounts(accountsLiveData, null)
        }
    }

    fun loadPaymentTypes() {
        viewModelScope.launch {
            // postValue hands the result to the main thread, so observers run there whatever
            // thread the controller returns on.
            paymentTypesLiveData.postValue(transferListController.getPaymentTypes())
        }
    }
}
