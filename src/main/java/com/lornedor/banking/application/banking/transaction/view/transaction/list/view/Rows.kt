package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

/**
 * Holds the texts resolved from a mapping's fields: the transaction card reads title and amount,
 * the account card rows 1 to 8 and the details list rows 1 to 4. Any stays null when its mapping
 * field is absent.
 */
class Rows {
    var amount: String? = null
    var title: String? = null
    var row1: String? = null
    var row2: String? = null
    var row3: String? = null
    var row4: String? = null
    var row5: String? = null
    var row6: String? = null
    var row7: String? = null
    var row8: String? = null

    /** The details list shows its fourth field (row4) as the item's icon name. */
    val icon: String?
        get() = row4
}
