/*
 * Builds a single content menu listing the given water-bill providers, and searches a biller tree
 * by name. populateScreen lists the passed billers themselves rather than their child items,
 * unlike createBillerMenuElement. It tags the menu with attribute "WaterBill" and replaces the
 * screen's contents with it.
 */
package com.lornedor.dbs.app.custom.billpayment.viewmodel

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuItemTemplate
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuProps

class SelectWaterBillProviderViewModel : ViewModel() {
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

    private fun createProviderElements(
        billers: List<Biller>,
    ) = billers.map {
        SBSNavigationElementDTO(
            identifier = it.name,
            title = it.name,
            navigationType = "navigation_menu",
            reference = it.name,
            subTitle = it.name,
            actionType = "",
            icon = ""
        )
    }

    /**
     * Inside this class, calls resolve to this member rather than the top-level function of the
     * same name. It searches depth-first: each biller is compared before its items are searched,
     * null items count as empty, and no match returns null.
     */
    fun findBillerByName(
        name: String,
        billers: List<Biller>
    ): Biller? {
        billers.forEach {
            if (it.name == name) {
                return it
            }

            findBillerByName(name, it.items ?: emptyList())?.let { biller ->
                return biller
            }
        }
        return null
    }


    fun populateScreen(
        billers: List<Biller>,
        screenViewDTO: SBSScreenViewDTO
    ): SBSScreenViewDTO {
        val billElements = arrayListOf<SBSDesignElementDTO>()
        // Only one menu element is added, so the screen's contents end up holding exactly one
        // item.
        SBSDesignElementDTO(
            type = "content-menu",
            identifier = "",
            null,
            props = Gson().toJsonTree(
                SBSMenuProps(
                    itemTemplate = createMenuItemTemplate(),
                    sbsNavigationElementDTOs = createProviderElements(billers),
                    title = null,
                    attribute = "WaterBill",
                    showDescriptionWithBullet = null,
                )
            ),
            null,

        ).let(billElements::add)
        screenViewDTO.contents = billElements

        return screenViewDTO
    }
}
