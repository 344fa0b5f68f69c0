/*
 * Adapts a letter-of-credit design element to SBSDesignElementModel. Each createView call builds a
 * new LetterOfCreditListView for the banking package from the DTO, the screen data provider and
 * the context. That view then loads and renders its own data.
 */
package com.lornedor.banking.application.banking.letterofcredit.view

import android.content.Context
import android.view.View
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal class LetterOfCreditListWidget(
        private val dto: SBSDesignElementDTO,
        private val context: Context,
        private val screenDataProvider: ViewModelFactory.ScreenDataProvider) : SBSDesignElementModel {

    override fun createView(): View = LetterOfCreditListView(LowCodeController.PACKAGE.BANKING, dto, screenDataProvider,  context)
}
