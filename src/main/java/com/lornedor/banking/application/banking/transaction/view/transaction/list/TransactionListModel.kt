/*
 * Turns a design element DTO into a TransactionListView that fills its parent. Each createView
 * call builds a new view and passes it the DTO, context and screen data provider unchanged, so
 * this model keeps no view state of its own.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.TransactionListView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class TransactionListModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    override fun createView(): View {
        return TransactionListView(dto, context, data).apply {
            // MATCH_PARENT in both directions lets the list take all the space of its LinearLayout
            // parent.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
    }
}
