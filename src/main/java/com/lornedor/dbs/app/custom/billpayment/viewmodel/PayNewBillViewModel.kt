/*
 * Turns the biller list from BillPaymentController into screen content, with one content menu per
 * top-level biller. Each menu lists that biller's child items as navigation entries.
 * populateScreen caches the loaded billers, which callers can search with findBillerByName, and
 * replaces the screen's contents in place.
 */
package com.lornedor.dbs.app.custom.billpayment.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuItemTemplate
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuProps

class PayNewBillViewModel : ViewModel() {
    private var _billers: MutableList<Biller>? = null
    val billers: List<Biller>? get() = _billers

    fun populateScreen(
        context: Context,
        screenViewDTO: SBSScreenViewDTO
    ): SBSScreenViewDTO {
        // Reloads on every call, replacing the cached list that billers exposes.
        _billers = BillPaymentController.getBillers(context).toMutableList()
        val billElements = arrayListOf<SBSDesignElementDTO>()
        // Without billers the screen is returned unchanged
        val loadedBillers = this.billers ?: return screenViewDTO
        loadedBillers.forEach {
            createBillerMenuElement(it, it.name)
                .let(billElements::add)
        }
        // Overwrites whatever contents the configured screen held; the same DTO object is
        // returned.
        screenViewDTO.contents = billElements

        return screenViewDTO
    }
}

/**
 * Searches depth-first, checking each biller before its children, and returns the first name
 * match. A null list or no match gives null; e.g. with [A(items=[B])], "B" is found through A's
 * items.
 */
fun findBillerByName(name: String, billers: List<Biller>?): Biller? {
    // The returns inside forEach leave findBillerByName itself, so the trailing let runs only when
    // nothing matched.
    return billers?.forEach {
        if (it.name == name) {
            return it
        }

        findBillerByName(name, it.items)?.let { biller ->
            return biller
        }
    }.let { null }
}

/**
 * The menu carries the biller's name as its attribute, the biller's items as entries and menuTitle
 * as its heading.
 */
fun createBillerMenuElement(
    biller: Biller,
    menuTitle: String?,
): SBSDesignElementDTO = SBSDesignElementDTO(
    type = "content-menu",
    identifier = "",
    null,
    props = Gson().toJsonTree(
        SBSMenuProps(
            itemTemplate = createMenuItemTemplate(),
            sbsNavigationElementDTOs = createNavigationElements(biller),
            title = menuTitle,
            attribute = biller.name,
            showDescriptionWithBullet = null,
        )
    ),
    null,
)

private fun createMenuItemTemplate(): SBSMenuItemTemplate =
    Gson().fromJson(
        """    {
  "right_icon": "chevron_right",
  "startTitle": {
    "typography": "calloutRegular",
    "alignment": "left"
  },
  "startDescription": {
    "typography": "calloutBold",
    "alignment": "left"
  }
}""".trimIndent(),
        SBSMenuItemTemplate::class.java
    )


/**
 * A biller without items yields an empty menu, and a missing item icon becomes an empty string.
 */
private fun createNavigationElements(biller: Biller) = biller.items?.map {
    SBSNavigationElementDTO(
        identifier = it.name,
        title = it.name,
        navigationType = "navigation_menu",
        reference = it.name,
        subTitle = it.name,
        actionType = "",
        icon = it.icon ?: "",
    )
} ?: emptyList()
