/*
 * Abstract view holder that fills a TransactionCardView with one TransactionHubViewModel. The
 * props, item list and click handler are fixed when the holder is built and pushed into the card
 * on every bind. Because the holder is recycled, that refresh lets one card show different
 * transactions over its lifetime. The adapter calls bindWithSection, which binds the data and then
 * sets the header.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view;

import android.view.View;

import com.lornedor.banking.R;
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler;
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel;
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps;
import com.lornedor.foundation.uicomponents.view.control.adapter.SectionAdapter;

import java.util.List;

public abstract class TransactionListViewHolder extends SectionAdapter.SectionViewHolder<TransactionHubViewModel> {

    private final TransactionListProps props;
    private final List items;
    private final ViewHolderClickHandler clickHandler;

    /**
     * Stays null until initView looks it up, so bindData relies on initView having run first.
     */
    private TransactionCardView cardView;

    TransactionListViewHolder(View containerView, TransactionListProps props, List items, ViewHolderClickHandler viewHolderClickHandler)
    {
        super( containerView );
        this.props = props;
        this.items = items;
        this.clickHandler = viewHolderClickHandler;
    }

    @Override
    public void initView( View view ) {
        cardView = itemView.findViewById(R.id.c0);
    }

    @Override
    public void bindData( Object data ) {
        TransactionHubViewModel transaction = (TransactionHubViewModel) data;
        // Tagging the row view with its transaction lets other code recover the model from the
        // view.
        itemView.setTag(transaction);
        cardView.props = props;
        cardView.mappings = items;
        cardView.bind(transaction, clickHandler);
    }

    public void bindWithSection( TransactionHubViewModel transaction, Boolean startsNewSection )
    {
        bindData( transaction );
        // The header is updated after bind so that the section decision is applied last.
        cardView.updateHeader(startsNewSection, transaction );
    }

}
