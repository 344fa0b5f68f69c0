/*
 * Supplies the text for the manage term deposit screen from one detail response. getValue maps
 * known keys to formatted fields and treats any other key as a localization key. createRowDetail
 * builds each row from the first two mapped fields, resolving them through a DataProvider wrapped
 * around this object. A row is dropped when its footer ends up blank, which includes a rename
 * action on a deposit that cannot be renamed. Row taps are passed on to the optional two-argument
 * callback given in the constructor.
 */
package com.lornedor.banking.core.banking.product.termdeposit.controller

import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.controller.BankingDetailsDataProvider
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class ManageTermDepositDataProvider(
    private val termDepositDetails: GetTermDepositDetailResponse,
    override val iconClicked: ((Any?) -> Unit)? = null,
    override val bottomLabelClicked: (() -> Unit)? = null,
    override val detailListException: Exception? = null,
    override val itemClicked: ((Any?) -> Unit)? = null,
    private val onRowItemTapped: ((Any?, Any?) -> Unit)? = null,
) : ViewModelFactory.ScreenDataProvider,
    ObjectDataProvider,
    BankingDetailsDataProvider,
    RowDetailDataProvider {

    /**
     * Created on first use. The start and maturity dates are parsed with the pattern yyyy-MM-dd.
     */
    private val sbsFoundationDate by lazy { SBSFoundationDate("yyyy-MM-dd") }

    override val objectDataProvider: ObjectDataProvider
        get() = this

    /**
     * Adapts the two-argument constructor callback to the row and position signature. This is null
     * when no callback was given.
     */
    override val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = onRowItemTapped?.let { tapped -> { row, position -> tapped(row, position) } }

    /**
     * Dates are shown as dd MMM yyyy, and an unparseable or missing date gives an empty string.
     * The term is formatted from the duration text, using an empty string when the duration is
     * null. Any unlisted key falls through to localization rather than returning empty.
     */
    override fun getValue(key: String): String {
        return when (key) {
            "term_deposit.product_name" -> termDepositDetails.customerProductName.orEmpty()
            "term_deposit.product_type" -> termDepositDetails.productType.orEmpty()
            "term_deposit.start_date" -> termDepositDetails.startDate?.let { date ->
                sbsFoundationDate.formatDate(date, "dd MMM yyyy") ?: ""
            } ?: ""
            "term_deposit.reference" -> termDepositDetails.contractIdentifiers?.firstOrNull()?.id.orEmpty()
            "term_deposit.interest_rate" -> termDepositDetails.formatInterestRate()
            "term_deposit.holder_names" -> termDepositDetails.holderNames?.joinToString(separator = ", ").orEmpty()
            "term_deposit.yield" -> termDepositDetails.formatAnnualEffectiveRate()
            "term_deposit.term" -> sbsFoundationDate.formatTimeDuration(
                termDepositDetails.duration.orEmpty()
            )
            "term_deposit.maturity_date" -> termDepositDetails.endDate?.let { date ->
                sbsFoundationDate.formatDate(date, "dd MMM yyyy") ?: ""
            } ?: ""
            "term_deposit.current_balance" -> termDepositDetails.formatCurrentBalance()
            "term_deposit.investment" -> termDepositDetails.formatCapitalAmount()

            else -> {
                BankingLowcodeHelper.localizeText(key)
            }
        }
    }

    /**
     * Field 0 supplies the footer and field 1 the subtitle. Both are resolved against this
     * object's getValue through the wrapping DataProvider.
     */
    override fun createRowDetail(
        identifier: String?,
        mapping: SBSMapping,
        packageType: LowCodeController.PACKAGE
    ): RowDetail? {
        val dataProvider = DataProvider(packageType, objectDataProvider)
        val rowDetail = RowDetail()

        val chunkedFields = mapping.fields
        // A rename action on a term deposit that cannot be renamed hides the row
        if (chunkedFields?.any { item ->
                item.type == ValueType.ACTION && item.value == RoutingActionIntent.ACTION.CHANGE_TERM_DEPOSIT_NAME.actionName && !termDepositDetails.hasTermDepositNameChange()
            } == true) {
            rowDetail.footer = null
        } else {
            // getOrNull keeps a mapping with no fields or only one field from throwing.
            val footerKey = chunkedFields?.getOrNull(0)
            rowDetail.footer = dataProvider.resolveValue(footerKey)
        }

        // The subtitle is resolved even when the footer was cleared, but in that case the row is
        // discarded below.
        val subTitleKey = chunkedFields?.getOrNull(1)
        rowDetail.subtitle = dataProvider.resolveValue(subTitleKey)

        // The null footer set for the hidden rename case ends here, so the caller receives no row
        // for it.
        return if (rowDetail.footer.isNullOrBlank()) null else rowDetail

    }
}
