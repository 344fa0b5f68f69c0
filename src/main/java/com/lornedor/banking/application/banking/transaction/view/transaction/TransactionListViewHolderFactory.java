/*
 * Package-private factory that the adapter calls for every data row. Whatever arguments arrive, it
 * returns a TransactionListViewHolderMainCard, so all transaction rows share the main-card layout.
 * The props, list and click handler are handed straight through to that holder.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction;

import android.view.ViewGroup;

import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler;
import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.TransactionListViewHolder;
import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.TransactionListViewHolderMainCard;
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps;

import java.util.List;

final class TransactionListViewHolderFactory {

    static TransactionListViewHolder createViewHolder(ViewGroup viewGroup, TransactionListProps props, List list, ViewHolderClickHandler viewHolderClickHandler) {
        return TransactionListViewHolderMainCard.create(viewGroup, props, list, viewHolderClickHandler);
    }
}
