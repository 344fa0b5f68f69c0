package com.lornedor.banking.application.banking.payees.view.list

/**
 * Model for a Payee List Row
 * @property title Title of the Payee
 * @property subtitle Subtitle of the Payee
 */
class PayeeListRow {
    /**
     * Both stay null until createRow fills them from mapping fields 0 and 1.
     */
    var title: String? = null
    var subtitle: String? = null
}
