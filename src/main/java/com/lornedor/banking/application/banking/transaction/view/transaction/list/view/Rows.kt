package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

/**
 * Holds the resolved title and amount text; either stays null when its mapping field is absent.
 */
class Rows {
    var amount: String? = null
    var title: String? = null
}
