/*
 * Callback contract invoked when the search text field is clicked.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list

interface SearchTextFieldClickHandler {
    fun onSearchTextFieldClick()
}
