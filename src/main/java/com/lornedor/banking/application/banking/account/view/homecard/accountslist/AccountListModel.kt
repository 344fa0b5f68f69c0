/*
 * Turns a design element into the account list view when the screen's data provider is an
 * AccountListDataProvider. createView parses the element's JSON props with Gson into
 * AccountListProps, then passes them, the element's mappings and the provider to AccountsListView.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.banking.core.banking.accounts.controller.AccountListDataProvider
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountListProps
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Used for mapping a [AccountListDataProvider] and [SBSDesignElementDTO] object into
 * an [AccountsListView].
 */
internal class AccountListModel(
    dto: SBSDesignElementDTO, 
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    private val dto = dto

    override fun createView(): View {
        // Any other provider type gets an empty placeholder View after a debug log, so the screen
        // still receives a view.
        if (screenDataProvider is AccountListDataProvider) {
            // Props are parsed again on each createView call, so every created view gets its own
            // AccountListProps instance.
            val props = Gson().fromJson(dto.props, AccountListProps::class.java)
            return AccountsListView(context, props, dto.mappings, screenDataProvider)
        } else {
            SBSLogger.debug("AccountListModel", "createView(): data provider object cannot be null")
            return View(context)
        }
    }
}
