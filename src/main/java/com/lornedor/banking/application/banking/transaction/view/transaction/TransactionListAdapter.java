/*
 * Feeds a RecyclerView a growing, paged list of TransactionHubViewModel rows, with a null entry at
 * the end standing for a loading-spinner row. Callers append pages with addTransactions, wipe them
 * with clearTransactions and toggle the spinner with setLoading. getItemViewType turns null into
 * type 1 and real rows into type 0, and onCreateViewHolder builds either a transaction card or a
 * progress indicator for those types. When a card is bound, the TransactionPartitioner compares it
 * with the row above to decide whether it opens a new section header.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lornedor.banking.application.banking.transaction.view.transaction.list.TransactionPartitioner;
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler;
import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.SBSLoaderViewHolder;
import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.TransactionListViewHolder;
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel;
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps;
import com.lornedor.components.atoms.SBSProgressIndicator;
import com.lornedor.foundation.common.utils.SBSLogger;

import java.util.ArrayList;
import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TransactionListProps props;
    /**
     * Passed unchanged to every card holder the factory creates; the displayed rows come from
     * transactions instead.
     */
    private final List transactionList;
    private final TransactionPartitioner partitioner;
    private final ViewHolderClickHandler clickHandler;
    private boolean loading = false;
    /**
     * Rows in display order; a null entry is the loading placeholder, appended only by
     * setLoading(true).
     */
    private final List transactions = new ArrayList();

    public TransactionListAdapter(TransactionListProps props, List transactionList, TransactionPartitioner partitioner, ViewHolderClickHandler clickHandler) {
        this.props = props;
        this.transactionList = transactionList;
        this.partitioner = partitioner;
        this.clickHandler = clickHandler;
    }

    /**
     * Returns null both for an index outside the list and for the loading placeholder, so callers
     * must check the result.
     */
    private TransactionHubViewModel getTransaction( int position )
    {
        if ( position >= 0 && position < transactions.size() )
        {
            return (TransactionHubViewModel) transactions.get( position );
        }
        else
        {
            return null;
        }
    }

    /**
     * Row 0 has no predecessor, so the partitioner receives null and starts a section there.
     */
    private boolean isNewSection( int position )
    {
        return partitioner.startsNewSection( getTransaction( position ), position > 0 ? getTransaction( position - 1 ) : null );
    }

    /**
     * Appends after whatever is last, placeholder included, and announces only the new range: with
     * 10 rows and 5 added, positions 10 to 14 are inserted.
     */
    public void addTransactions(final List additionalTransactions) {
        int previousNumberOfTransactions = transactions.size();
        transactions.addAll( additionalTransactions );
        notifyItemRangeInserted( previousNumberOfTransactions, additionalTransactions.size() );
    }

    /**
     * Leaves the loading flag unchanged.
     */
    public void clearTransactions() {
        transactions.clear();
        notifyDataSetChanged();
    }


    public boolean isLoading() {
        return loading;
    }


    /**
     * Removal only looks at the last row, so pages appended while the placeholder is showing
     * should follow setLoading(false) for the placeholder to be found and removed.
     */
    public void setLoading(final boolean isLoading)
    {
        if(isLoading)
        {
            transactions.add( null );
            notifyItemInserted( transactions.size() - 1 );
        }
        else
        {
            if (!transactions.isEmpty() && transactions.get( transactions.size() - 1 ) == null)
            {
                int loaderPosition = transactions.size() - 1;
                transactions.remove( loaderPosition );
                notifyItemRemoved( loaderPosition );
            }
        }
        // Updated after the list change; onBindViewHolder reads it to show or hide the spinner.
        loading = isLoading;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * These two values must match the branches in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return transactions.get( position ) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TransactionListViewHolder)
        {
            TransactionListViewHolder transactionListViewHolder = (TransactionListViewHolder) holder;
            TransactionHubViewModel mapping = getTransaction( position );
            if ( mapping != null )
            {
                transactionListViewHolder.bindWithSection( mapping, isNewSection( position ) );
            }
            else
            {
                SBSLogger.instance.error( getClass().getSimpleName(), "Transaction is null at position" );
            }
        }
        else if ( holder instanceof SBSLoaderViewHolder )
        {
            ((SBSLoaderViewHolder) holder).setLoaderVisible(loading);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) { // data
            return TransactionListViewHolderFactory.createViewHolder(parent, props, transactionList, clickHandler);
        } else { // loading
            // The spinner row is built in code, filling the width and wrapping its height.
            SBSProgressIndicator progressIndicator = new SBSProgressIndicator( parent.getContext(), null );
            progressIndicator.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            return new SBSLoaderViewHolder(progressIndicator);
        }
    }

}
