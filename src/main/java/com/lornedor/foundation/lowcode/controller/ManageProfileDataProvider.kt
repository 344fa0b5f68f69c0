package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class ManageProfileDataProvider(private val rowTapListener: ((RowDetail, Int) -> Unit)?): RowDetailDataProvider {

    override val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = rowTapListener

    override fun createRowDetail(identifier: String?, mapping: SBSMapping, packageType: LowCodeController.PACKAGE): RowDetail? {

        val dataProvider = DataProvider(packageType)

        val rowDetail = RowDetail()

        // Field 0 feeds the footer and field 1 the subtitle. getOrNull leaves either one null when
        // the mapping has fewer fields, instead of throwing.
        rowDetail.footer = dataProvider.resolveValue(mapping.fields?.getOrNull(0))
        rowDetail.subtitle = dataProvider.resolveValue(mapping.fields?.getOrNull(1))

        // For the update security questions option, check if the button should be shown based on the foundation config option
        val isUpdateSecurityQuestionsButton = mapping.fields?.find { it.type == ValueType.ACTION && it.value == "update_security_questions" } != null
        // The flag must be exactly true. A missing config or a null flag hides the row just as
        // false does.
        if (isUpdateSecurityQuestionsButton && SBSFoundation.lowCodeConfig?.foundationConfig?.allowUpdateSecretQuestionAndAnswer != true) {
            return null
        }

        // Let's show the row only if we have either a combination of title and subtitle or a title and a button
        return if (rowDetail.footer.isNullOrBlank() || (mapping.fields?.count() ?: 0) <= 1) null else rowDetail
    }

}
