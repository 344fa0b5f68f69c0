/*
 * Only concrete transaction card holder. The static create method inflates the main-card layout
 * against the parent, passing false so that RecyclerView attaches the view itself. It sets the
 * view's content description from a string resource as a locator, then wraps the view. The private
 * constructor makes create the only way to obtain one.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedor.banking.R;
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler;
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps;
import com.lornedor.foundation.common.utils.UniqueLocatorUtils;

import java.util.List;

public class TransactionListViewHolderMainCard extends TransactionListViewHolder {

    private TransactionListViewHolderMainCard(View view, TransactionListProps props, List list, ViewHolderClickHandler viewHolderClickHandler) {
        super(view, props, list, viewHolderClickHandler);
    }

    public static TransactionListViewHolder create(ViewGroup parent, TransactionListProps props, List list, ViewHolderClickHandler viewHolderClickHandler) {
        View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.banking_transaction_main_card, parent, false);
        UniqueLocatorUtils.setContentDescriptionFromResource(container, R.string.banking_transaction_card_locator);
        return new TransactionListViewHolderMainCard(container, props, list, viewHolderClickHandler);
    }

}
