/*
 * Feeds one Loan into low-code row-detail layouts. getValue turns identifiers of the form
 * "loan.<field>" into display strings and falls back to "" when a field is null or the identifier
 * is unknown. createRowDetail resolves up to three mapped fields through a DataProvider built on
 * this object, which reads values back through getValue, and then returns null for rows whose
 * required text is blank so that incomplete rows are dropped.
 */
package com.lornedor.banking.core.banking.loans.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.loans.entities.Loan
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class ManageLoanDataProvider(override val onItemTapped: ((RowDetail, Int) -> Unit)?,
                             private val loan: Loan) : RowDetailDataProvider, ObjectDataProvider {

    override fun getValue(identifier: String): String {

        // Most branches turn a null value into "", so callers always get a String; an identifier
        // that matches no branch also yields "".
        return when(identifier) {
            "loan.duration" -> loan.formattedDuration ?: ""
            "loan.borrowers" -> loan.formattedBorrowers ?: ""
            "loan.payers" -> loan.payerInfo ?: ""
            "loan.nextRepaymentDate" -> loan.formattedNextRepaymentDate ?: ""
            "loan.contractAmount.value" -> loan.formattedContractAmount
            "loan.outstandingAmount.value" -> loan.formattedOutstandingAmount
            "loan.nextRepaymentAmount.value" -> loan.formattedNextRepaymentAmount ?: ""
            "loan.startDate" -> loan.formattedStartDate ?: ""
            "loan.customerProductName" -> loan.customerProductName
            "loan.interestRate.value" -> loan.formattedInterestRate ?: ""
            "loan.productName" -> loan.productName ?: ""
            "loan.endDate" -> loan.formattedEndDate ?: ""
            "loan.repaymentFrequency" -> {
                // The frequency is lowercased to build the localization key, so "MONTHLY" looks up
                // "loan_monthly"; a null frequency or a missing translation gives "".
                val frequency = loan.repaymentFrequency?.lowercase()
                frequency?.let {
                    BankingLowcodeHelper.localizeText("loan_$it") ?: ""
                } ?: ""
            }
            else -> ""
        }
    }


    override fun createRowDetail(
        identifier: String?,
        mapping: SBSMapping,
        viewPackage: LowCodeController.PACKAGE
    ): RowDetail? {

        val dataProvider = DataProvider(viewPackage, this)
        // getOrNull keeps a mapping with fewer fields, or with a null field list, from throwing;
        // the missing positions pass null to resolveValue.
        val header = dataProvider.resolveValue(mapping.fields?.getOrNull(0))
        val body = dataProvider.resolveValue(mapping.fields?.getOrNull(1))
        // A row counts as selectable only when a second field exists and its type is ACTION, so a
        // row with one field takes the non-selectable path.
        val isSelectable = mapping.fields?.getOrNull(1)?.type == ValueType.ACTION

        return  RowDetail().let { rowDetail ->
            rowDetail.footer = header
            // Selectable rows show the second field as subtitle and need only a non-blank footer
            // to be kept.
            if (isSelectable) {
                rowDetail.subtitle = body

                if (rowDetail.footer.isNullOrBlank()) {
                    null
                } else {
                    rowDetail
                }
            } else {
                // Non-selectable rows put the second field in unit and the third in subtitle; for
                // example, a footer "Interest rate" with a blank unit returns null.
                rowDetail.unit = body
                rowDetail.subtitle = dataProvider.resolveValue(mapping.fields?.getOrNull(2))
                if (rowDetail.footer.isNullOrBlank() or rowDetail.unit.isNullOrBlank()) {
                    null
                } else {
                    rowDetail
                }
            }
        }
    }

    companion object {}
}
