/*
 * Holds an immutable monetary value with its currency code, locale and a whole-amount flag, built
 * through the nested Builder, and turns it into display strings or parses user input. The
 * formatters read the value at two scales: formatAmount, formatWithSymbol and
 * formatWithoutDecimals format it as stored, while formatWholeCurrency divides it by 100. Only
 * setAmountFromString stores a hundredfold value. The input helpers share one normalization:
 * spaces become the locale's grouping separator, grouping separators are dropped and the decimal
 * separator becomes '.', and then the value is parsed with the currency's default fraction digits.
 */
package com.lornedor.foundation.common.entity;

import com.lornedor.foundation.common.utils.SBSLogger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

/**
 * Model class defining monetary amount
 */
public class Amount implements Serializable {

    private final double amountValue;
    private final String currencyCode;
    private final Locale locale;
    private final boolean omitDecimalsIfWhole;

    public static class Builder {

        /**
         * Keeps only the language of the default locale; its country part is dropped.
         */
        private Locale locale = new Locale(Locale.getDefault().getLanguage());
        private double amountValue = 0;
        private String currencyCode = "EUR";
        /**
         * No builder method changes this, so every built Amount has it false.
         */
        private boolean omitDecimalsIfWhole = false;

        public Builder setAmount(double amountValue) {
            this.amountValue = amountValue;
            return this;
        }

        /**
         * Method used to set amount value
         *
         * @param  amountValueAsString not null
         */
        public Builder setAmountFromString(String amountValueAsString) {
            // Stores the value times 100, truncated toward zero by longValue: "12.345" becomes
            // 1234. A malformed string throws NumberFormatException and null throws from the
            // BigDecimal constructor.
            BigDecimal bigDecimalPrice = new BigDecimal(amountValueAsString);
            BigDecimal multiplier = BigDecimal.valueOf(100L);
            this.amountValue = bigDecimalPrice.multiply(multiplier).longValue();
            return this;
        }

        /**
         * Method used to set text value of amount
         */
        public Builder setAmountFromText(String amountText) {
            try {
                // Stores the parsed value without scaling; null or unparseable text silently
                // yields 0.
                this.amountValue = Double.parseDouble(amountText);
            } catch (NumberFormatException | NullPointerException e) {
                this.amountValue = 0;
            }
            return this;
        }

        public Amount build() {
            return new Amount(amountValue, currencyCode, locale, omitDecimalsIfWhole);
        }

        public Builder setCurrency(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }
    }

    private String formatDecimal(BigDecimal amount, boolean useCurrencySymbol) {

        NumberFormat currencyFormatter;

        String value = "";

        try {
            if (useCurrencySymbol) {
                currencyFormatter = NumberFormat.getCurrencyInstance(locale);
                currencyFormatter.setCurrency(Currency.getInstance(currencyCode));
            } else {
                currencyFormatter = NumberFormat.getNumberInstance(locale);
            }

            // Unknown, null or pseudo currency codes fall back to 0 fraction digits here rather
            // than failing.
            int numberOfDecimals = getCurrencyFractionDigits(currencyCode);

            // Truncates instead of rounding: with EUR's 2 digits, 12.349 formats as 12.34.
            currencyFormatter.setRoundingMode(RoundingMode.DOWN);
            currencyFormatter.setMinimumFractionDigits(numberOfDecimals);
            currencyFormatter.setMaximumFractionDigits(numberOfDecimals);

            value = currencyFormatter.format(amount);
        }
        catch (IllegalArgumentException | NullPointerException ex) {
            // An unknown or null currency code when the symbol is requested lands here, and the
            // caller gets an empty string.
            SBSLogger.instance.logException("AmountFormatError", ex);
        }

        return value;
    }

    private String formatCurrencyAmount(double amount, String currencyCode, boolean omitDecimalsIfWhole) {

        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
        currencyFormat.setCurrency(Currency.getInstance(currencyCode));

        // Treats the amount as minor units, so 1500 with the flag set prints as 15 with no
        // fraction digits; exceptions from the currency lookup are not caught in this method.
        if (amount % 100 == 0 && omitDecimalsIfWhole) {
            currencyFormat.setMinimumFractionDigits(0);
            currencyFormat.setMaximumFractionDigits(0);
        }

        return currencyFormat.format(amount / 100);
    }

    public static int getCurrencyFractionDigits(String currencyISOCode) {
        return getCurrencyFractionDigitsOrDefault(currencyISOCode, 0);
    }

    public static int getCurrencyFractionDigitsOrDefault(String currencyISOCode, int def) {
        try {
            int fractionDigits = Currency.getInstance(currencyISOCode).getDefaultFractionDigits();
            // Currency reports -1 for pseudo-currencies without minor units, which maps to the
            // default just like an unknown or null code.
            return fractionDigits != -1 ? fractionDigits : def;
        } catch (IllegalArgumentException | NullPointerException ex) {
            return def;
        }
    }

    /**
     * Formats the amount with the currency's fraction digits.
     *
     * @param useCurrencySymbol boolean flag determining whether currency sybol should be included
     *                          or not
     * @return formatted amount String
     */
    public String formatAmount(final boolean useCurrencySymbol) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.29 stays 0.29; its
        // exact binary value lies just below that and the DOWN rounding would print 0.28.
        return formatDecimal(BigDecimal.valueOf(amountValue), useCurrencySymbol);
    }

    public BigDecimal parseAmount(String amount) {

        BigDecimal result = null;

        if (amount != null && !amount.isEmpty()) {

            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setParseBigDecimal(true);
            // This lookup sits outside the try, so an unknown currency code throws to the caller
            // instead of returning null.
            Currency currency = Currency.getInstance(currencyCode);

            // Plain spaces become grouping separators so the next step strips them too, covering
            // locales whose grouping mark is a non-breaking space.
            String normalized = amount.replace(' ', symbols.getGroupingSeparator());
            String non = String.valueOf(symbols.getGroupingSeparator());
            // Grouping marks must go before the decimal separator turns into '.', or in a German
            // locale the new '.' would be stripped as well: "1 234,5" becomes "1234.5".
            normalized = normalized.replace(non, "");
            normalized = normalized.replace(symbols.getDecimalSeparator(), '.');

            try {
                decimalFormat.setGroupingUsed(false);
                symbols.setDecimalSeparator('.');
                decimalFormat.setDecimalFormatSymbols(symbols);
                decimalFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
                decimalFormat.setMinimumFractionDigits(currency.getDefaultFractionDigits());
                // Rounds to the currency's default digits in DecimalFormat's default half-even
                // mode, so "1234.5" in EUR yields 1234.50. A non-numeric string throws
                // NumberFormatException, caught below as IllegalArgumentException, and the result
                // stays null.
                String formattedNumber = decimalFormat.format(new BigDecimal(normalized));
                result = new BigDecimal(formattedNumber);
            }
            catch (IllegalArgumentException ex) {
                SBSLogger.instance.logThrowable(ex);
            }
        }

        return result;
    }

    /**
     * Method used to format amount without decimals.
     *
     * @return Formatted amount without decimals.
     */
    public String formatWithoutDecimals() {

        String value = null;

        try {
            NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
            currencyFormat.setCurrency(Currency.getInstance(currencyCode));

            currencyFormat.setMinimumFractionDigits(0);
            currencyFormat.setMaximumFractionDigits(0);

            // Formats the stored value itself, not divided by 100, with half-even rounding: 12.5
            // shows as 12 and 13.5 as 14. A failure returns null, unlike formatAmount's empty
            // string.
            value = currencyFormat.format(amountValue);

        } catch (IllegalArgumentException | NullPointerException ignored) {
        }

        return value;
    }

    /**
     * @return Formatted values of amount
     */
    public String formatWithSymbol() {
        return formatAmount(true);
    }

    /**
     * Method used to format whole currency
     *
     * @return Formatted amount as currency
     */
    public String formatWholeCurrency() {
        // Unlike formatAmount, this reads the value as hundredths, matching the scaling of
        // setAmountFromString.
        return formatCurrencyAmount(amountValue, currencyCode, omitDecimalsIfWhole);
    }

    /**
     * @return Formatted percentage
     */
    public String formatPercent() {
        final NumberFormat format = NumberFormat.getPercentInstance(locale);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(10);
        // Dividing by 100 offsets the percent format's own multiplication, so a stored 12.5 prints
        // as 12.5% in an English locale.
        return format.format(amountValue / 100);
    }


    /**
     * @return Currency code.
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * @return Currency symbol
     */
    public String getCurrencySymbol() {
        String currencySymbol;
        try {
            Currency currency = Currency.getInstance(currencyCode);
            // getSymbol without an argument uses the default display locale, not this amount's
            // locale.
            currencySymbol = currency.getSymbol();
        } catch (IllegalArgumentException | NullPointerException e) {
            SBSLogger.instance.logThrowable(e);
            currencySymbol = null;
        }
        return currencySymbol;
    }


    /**
     * @return The number
     */
    public double getValue() {
        return amountValue;
    }

    /**
     * Removes grouping separators, turns the decimal separator into '.' and formats the number
     * with the currency's fraction digits.
     *
     * @param amount to be normalized
     * @return normalized amount, or the stripped input if it cannot be parsed
     */
    public String normalizeNumber(String amount) {

        String result = "";

        if (amount != null && !amount.isEmpty()) {

            final DecimalFormat df = new DecimalFormat();
            final DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
            df.setDecimalFormatSymbols(dfs);
            df.setParseBigDecimal(true);
            df.setGroupingUsed(false);

            String normalized = amount.replace(' ', dfs.getGroupingSeparator());
            String non = String.valueOf(dfs.getGroupingSeparator());
            normalized = normalized.replace(non, "");
            normalized = normalized.replace(dfs.getDecimalSeparator(), '.');
            // The separators were read above while dfs still held the locale's values; only now is
            // the decimal separator switched to '.' and reapplied, because the format keeps its
            // own copy of the symbols.
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);

            // If parsing or the currency lookup fails, the stripped but unformatted input is
            // returned.
            result = normalized;

            try {
                // DecimalFormat.parse reads the longest numeric prefix, so "12.5abc" parses as
                // 12.5, and only input without a leading number throws ParseException.
                Number number = df.parse(normalized);

                if (number != null) {
                    Currency currency = Currency.getInstance(currencyCode);
                    // With EUR in a German locale, "1 234,5" ends as "1234.50".
                    df.setMaximumFractionDigits(currency.getDefaultFractionDigits());
                    df.setMinimumFractionDigits(currency.getDefaultFractionDigits());
                    df.setGroupingUsed(false);
                    BigDecimal bd = new BigDecimal(String.valueOf(number));
                    String numberFormat = df.format(bd);
                    result = numberFormat;
                }

            }
            catch (IllegalArgumentException | ParseException e) {
                SBSLogger.instance.logThrowable(e);
            }
        }

        return result;
    }

    public String formatNormalizedInput(String amount) {

        String result = "";

        if (amount != null && !amount.isEmpty()) {

            final DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
            String normalized = amount.replace(' ', dfs.getGroupingSeparator());
            String non = String.valueOf(dfs.getGroupingSeparator());
            normalized = normalized.replace(non, "");
            normalized = normalized.replace(dfs.getDecimalSeparator(), '.');

            result = normalized;

            try {
                BigDecimal amountBigDecimal = new BigDecimal(normalized);
                // Reuses the display formatter, so the number gets locale grouping and is
                // truncated to the currency's digits: "1234,567" in a German locale with EUR
                // becomes "1.234,56".
                result = formatDecimal(amountBigDecimal, false);
            } catch (IllegalArgumentException e) {
                SBSLogger.instance.logThrowable(e);
            }

            // A narrow no-break space used as grouping mark becomes a plain space, which the
            // normalization above turns back into the grouping mark and strips on a later pass.
            result = result.replace('\u202F', ' ');
        }

        return result;
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private Amount(double amountValue, String currencyCode, Locale locale, boolean omitDecimalsIfWhole) {
        this.amountValue = amountValue;
        this.currencyCode = currencyCode;
        this.locale = locale;
        this.omitDecimalsIfWhole = omitDecimalsIfWhole;
    }

}
