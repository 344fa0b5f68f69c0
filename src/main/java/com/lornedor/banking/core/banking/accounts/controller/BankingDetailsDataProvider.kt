/*
 * Contract for detail-list screens: an object source, optional click callbacks for the icon, an
 * item and the bottom label, and an error for the list.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

interface BankingDetailsDataProvider {
    val objectDataProvider: ObjectDataProvider?
    val iconClicked: ((Any?) -> Any?)?
    val itemClicked: ((Any?) -> Any?)?
    val bottomLabelClicked: (() -> Any?)?
    val detailListException: Exception?
}
