/*
 * Decides where section headers fall in the transaction list by comparing each transaction with
 * the one before it. The grouping mode, by day or by month, is parsed once from a string key in
 * the constructor. Reserved transactions form one block of their own, and booked ones are split by
 * their dates.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list;

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel;

public class TransactionPartitioner
{
    private final TYPE type;

    /**
     * A null key makes fromKey throw on key.equals, and the catch then falls back to BY_DAY.
     */
    public TransactionPartitioner( String type )
    {
        TYPE parseType;
        try
        {
            parseType = TYPE.fromKey( type );
        }
        catch (Exception e)
        {
            parseType = TYPE.BY_DAY;
        }
        this.type = parseType;
    }

    public enum TYPE
    {
        BY_DAY("byDay"),
        BY_MONTH("byMonth");

        private final String label;

        TYPE( String label )
        {
            this.label = label;
        }

        /**
         * Only the exact key "byMonth" selects BY_MONTH; any other string, including a misspelled
         * one, gives BY_DAY.
         */
        public static TYPE fromKey( String key )
        {
            if ( key.equals( BY_MONTH.label ) )
            {
                return BY_MONTH;
            }
            else
            {
                return BY_DAY;
            }
        }
    }

    /**
     * A reserved row following a booked row falls through to the date comparison rather than
     * forcing a new section.
     */
    public boolean startsNewSection( TransactionHubViewModel transaction, TransactionHubViewModel previousTransaction  )
    {
        if ( previousTransaction == null )
        {
            // first item of list
            return true;
        }
        if ( transaction.isReserved() && previousTransaction.isReserved() )
        {
            // if reserved transaction same section
            return false;
        }
        if ( previousTransaction.isReserved() && !transaction.isReserved() )
        {
            // top of list booked  transaction
            return true;
        }

        if ( type == TYPE.BY_MONTH)
        {
            return isNewMonth( transaction, previousTransaction );
        }
        else
        {
            return isNewDay( transaction,  previousTransaction );
        }
    }

    /**
     * Missing dates count as the same day, so a null date never starts a section by itself.
     */
    public boolean isNewDay( TransactionHubViewModel transaction, TransactionHubViewModel previousTransaction )
    {
        return previousTransaction == null || !previousTransaction.isSameDay( transaction );
    }

    public boolean isNewMonth( TransactionHubViewModel transaction, TransactionHubViewModel previousTransaction )
    {
        return previousTransaction == null || !previousTransaction.isSameMonth( transaction );
    }
}
