/*
 * Callback that receives the transaction behind a tapped list row.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list;

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel;

public interface ViewHolderClickHandler {

    void onItemClick(TransactionHubViewModel transactionHubViewModel);

}
