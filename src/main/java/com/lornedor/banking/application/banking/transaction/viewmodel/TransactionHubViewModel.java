/*
 * Serializable, display-ready form of one transaction, built from a TransactionDto and the list
 * state it came from. The constructor copies the fields it needs and pre-formats the amount once.
 * The remaining methods derive strings on demand: dates, counterparty address, labels, account
 * number and exchange-rate percentage. Missing data generally yields an empty string or null
 * rather than an exception. Equality and hashing use only the id, and the partitioner uses
 * isReserved, isSameDay and isSameMonth to place section headers.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel;

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper;
import com.lornedor.banking.core.banking.activities.networkentities.CounterParty;
import com.lornedor.banking.core.banking.activities.networkentities.TransactionDetails;
import com.lornedor.banking.core.banking.activities.networkentities.TransactionDto;
import com.lornedor.banking.core.banking.transactions.api.GetTransactionsEndpoint;
import com.lornedor.foundation.common.entity.Amount;
import com.lornedor.foundation.common.entity.SBSFoundationDate;
import com.lornedor.foundation.common.utils.SBSLogger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class TransactionHubViewModel implements Serializable
{
    private Date date;
    private Date valueDate;
    private Date timestamp;
    private String currency;
    private String id;
    private String subject;
    private String reference;
    private String note;
    private TransactionDetails details;
    private CounterParty counterParty;
    private String direction;
    private GetTransactionsEndpoint.TransactionState state;
    private String amountText;
    private long amountValue;
    private String valueDateText;
    private boolean settled;

    /**
     * transactionDto.getAmount() is dereferenced without a check, so it must be non-null.
     */
    public TransactionHubViewModel(GetTransactionsEndpoint.TransactionState state, TransactionDto transactionDto)
    {
        this.details = transactionDto.getTransactionDetails();
        this.state = state;

        if ( this.details != null && this.details.getCounterPartyDetails() != null )
        {
            this.subject = this.details.getCounterPartyDetails().getName();
        }

        this.reference = transactionDto.getSubject();

        this.note = "";

        // The absolute value drops the sign; the debit or credit side survives only in direction.
        Amount amount = new Amount.Builder().setAmount(Math.abs(transactionDto.getAmount().getAmountValue())).setCurrency(transactionDto.getAmount().getCurrency()).build();
        this.amountText = amount.formatAmount( true );
        // The cast to long drops any fractional part, so a value of 12.75 would be stored as 12.
        this.amountValue = (long) amount.getValue();

        this.timestamp = transactionDto.getCreationDate();

        this.currency = transactionDto.getTransactionType();
        this.id = transactionDto.getId();
        this.counterParty = transactionDto.getCounterParty();
        this.direction = transactionDto.getCreditDebit();
        this.valueDateText = transactionDto.getValueDate();

        this.date = transactionDto.getBookingDate();
        this.valueDate = transactionDto.getReservationDate();


        this.settled = transactionDto.getCancellable();
    }

    /**
     * Null or empty strings add nothing, not even their separator.
     */
    private void appendIfPresent( StringBuilder stringBuilder, String string, String separator)
    {
        if ( string != null && !string.isEmpty() )
        {
            stringBuilder.append( string );
            stringBuilder.append( separator );
        }
    }

    /**
     * For reserved rows the argument is treated as a localization key and returned translated; for
     * others it is overwritten with the formatted booking date.
     */
    public String formatDate(String dateFormat)
    {
        if ( isReserved() )
        {
            return BankingLowcodeHelper.INSTANCE.localizeText(dateFormat);
        }
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(getDate());
            SimpleDateFormat format;
            // The year is shown only when it differs from the current year.
            if ( cal.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) )
            {
                format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
            }
            else
            {
                format = new SimpleDateFormat("E, dd MMM", Locale.getDefault());
            }
            dateFormat = format.format( getDate() );
        }
        catch ( Exception ignored )
        {
            dateFormat = null;
        }
        return dateFormat;
    }

    public String formatTimestamp()
    {
        if ( timestamp == null )
        {
            return null;
        }
        SBSFoundationDate sbsFoundationDate = new SBSFoundationDate();
        // Unlike formatDate, this always includes the year and a 24-hour time.
        return sbsFoundationDate.format(timestamp.getTime(), "E, d MMM yyyy, HH:mm" );
    }

    /**
     * Builds a multi-line address: with both address lines, zip "1234", city "Town" and country
     * "XX", the last two lines read "1234 Town" and "XX".
     */
    public String getDetailsText()
    {
        StringBuilder sb = new StringBuilder();
        if ( this.details != null && this.details.getCounterPartyDetails() != null )
        {
            appendIfPresent( sb, this.details.getCounterPartyDetails().getAddressLine1(), "\n");
            appendIfPresent( sb, this.details.getCounterPartyDetails().getAddressLine2(), "\n");
            appendIfPresent( sb, this.details.getCounterPartyDetails().getZipCode(), " ");
            appendIfPresent( sb, this.details.getCounterPartyDetails().getCity(), "\n");
            appendIfPresent( sb, this.details.getCounterPartyDetails().getCountryCode(), "");
        }

        return sb.toString();
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransactionHubViewModel that = (TransactionHubViewModel) o;
        // Two models with null ids compare equal, since Objects.equals treats two nulls as equal.
        return Objects.equals(getId(), that.getId());
    }

    public String getCounterPartyName()
    {
        if ( details == null || details.getCounterPartyDetails() == null || details.getCounterPartyDetails().getName() == null )
        {
            return "";
        }
        else
        {
            return details.getCounterPartyDetails().getName();
        }
    }

    public String getGlobalAccountLabel(){
        return BankingLowcodeHelper.INSTANCE.localizeText("global_account");
    }

    public String getAccountNumber()
    {
        // Any missing link, or an empty id, yields an empty string.
        if ( details == null || details.getCounterPartyDetails() == null || details.getCounterPartyDetails().getAccount() == null
             || details.getCounterPartyDetails().getAccount().getId() == null
             || details.getCounterPartyDetails().getAccount().getId().isEmpty()){
            return "";
        }
        else
        {
            return details.getCounterPartyDetails().getAccount().getId();
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    public String getBankCodeLabel(){
        return BankingLowcodeHelper.INSTANCE.localizeText("global_bank_code");
    }

    public String getPartyLabel(){
        // A null or non-"D" direction counts as credit and gets the payer label.
        return isDebit()?BankingLowcodeHelper.INSTANCE.localizeText("payee"):BankingLowcodeHelper.INSTANCE.localizeText("payer");
    }

    public String getPercentage(){
        // Whatever the exchange rate's toString gives gets a percent sign, so a rate printing as
        // 1.5 shows as "1.5%".
        return (details==null||details.getExchangeRate()==null||details.getExchangeRate().toString().equals(""))?"":details.getExchangeRate().toString()+"%";
    }

    public String getAmountText(){
        return amountText;
    }

    public String getId(){
        return id;
    }

    public String getPayeeName(){
        return subject;
    }

    public Date getValueDate(){
        return valueDate;
    }

    public String getReference(){
        return reference;
    }

    public TransactionDetails getDetails() {
        return details;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * A state other than BOOKED or RESERVED makes both this and isReserved false.
     */
    public boolean isBooked() {
        return state==(GetTransactionsEndpoint.TransactionState.BOOKED);
    }

    public boolean isReserved() {
        return state==(GetTransactionsEndpoint.TransactionState.RESERVED);
    }

    public String getFormattedValueDate() {
        if(valueDateText==null||valueDateText.isBlank()) return "";


        SBSFoundationDate sbsFoundationDate = new SBSFoundationDate("yyyy-MM-dd");
        // Reparses the raw yyyy-MM-dd text into a weekday, day, month and year display form.
        return sbsFoundationDate.convert(valueDateText, "EEE, dd MMM yyyy");
    }

    public Boolean isDebit() {
        return direction!=null&& direction.equals("D");
    }

    /**
     * Missing dates count as the same day so that no header is forced, and the fallback is logged
     * at debug level.
     */
    public boolean isSameDay(TransactionHubViewModel transaction) {
        if (getDate() != null && transaction.getDate() != null) {
            SBSFoundationDate foundationDate = new SBSFoundationDate();
            return foundationDate.compareDays(getDate(), transaction.getDate()) == 0;
        } else {
            SBSLogger.instance.debug("TransactionHubViewModel", "isSameDay(): null transaction date, proceeding with same day true.");
            return true;
        }
    }

    /**
     * Only the YEAR and MONTH fields of the two calendars are compared, in the default time zone. A missing
     * date on either side counts as the same month.
     */
    public boolean isSameMonth(TransactionHubViewModel transaction) {
        if (getDate() != null && transaction.getDate() != null) {
            Calendar itemCal = Calendar.getInstance();
            itemCal.setTime(transaction.getDate());
            Calendar previousItemCal = Calendar.getInstance();
            previousItemCal.setTime(getDate());
            return itemCal.get(Calendar.YEAR) == previousItemCal.get(Calendar.YEAR)
                    && itemCal.get(Calendar.MONTH) - previousItemCal.get(Calendar.MONTH) == 0;

        } else {
            SBSLogger.instance.debug("TransactionHubViewModel", "isSameMonth(): null transaction date, proceeding with same month true.");
            return true;
        }
    }

    public boolean isSettled() {
        return this.settled;
    }
}
