package com.lornedor.foundation.common.entity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helper for the dates the API sends and the texts the screens show.
 * <p>
 * An instance carries the pattern its input strings are in (the server's ISO form by default).
 * Parsing is strict: a text that does not match the pattern as a whole gives null; the converting
 * methods then give the input back unchanged, so a screen shows the raw value rather than nothing.
 * Patterns that quote the zone as 'Z' are read and written in UTC.
 */
public class SBSFoundationDate {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DISPLAY_DATE_PATTERN = "dd MMM yyyy";
    public static final String DISPLAY_TIME_PATTERN = "HH:mm";

    private final String pattern;

    public SBSFoundationDate() {
        this(DEFAULT_PATTERN);
    }

    public SBSFoundationDate(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    // ---------------------------------------------------------------- current date

    /**
     * @return the current date and time
     */
    public Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * @return the current date and time
     */
    public Date toDate() {
        return getCurrentDate();
    }

    // ---------------------------------------------------------------- parsing

    /**
     * Parses text in this instance's pattern.
     *
     * @return the date, or null when text is null or does not match the pattern
     */
    public Date parse(String text) {
        return parseDate(text, pattern, Locale.getDefault());
    }

    /**
     * Parses text in the given pattern instead of this instance's one.
     */
    public Date parseWithFormat(String text, String format) {
        return parseDate(text, format, Locale.getDefault());
    }

    public Date parseDate(String text, String format) {
        return parseDate(text, format, Locale.getDefault());
    }

    /**
     * Strict parse: the whole text must match format.
     *
     * @return the date, or null when text or format is null or the text does not match
     */
    public Date parseDate(String text, String format, Locale locale) {
        if (text == null || format == null) {
            return null;
        }
        SimpleDateFormat parser = formatter(format, locale);
        ParsePosition position = new ParsePosition(0);
        Date date = parser.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }

    /**
     * @return true when text parses with format
     */
    public boolean isValidDate(String text, String format) {
        return parseDate(text, format) != null;
    }

    // ---------------------------------------------------------------- formatting

    public String format(long timestamp, String format) {
        return formatter(format, Locale.getDefault()).format(new Date(timestamp));
    }

    public String format(Date date, String format) {
        return date == null ? null : formatter(format, Locale.getDefault()).format(date);
    }

    /**
     * Reformats text given in this instance's pattern.
     *
     * @return the text in format, or null when it does not parse
     */
    public String format(String text, String format) {
        return formatOrNull(text, pattern, format, Locale.getDefault());
    }

    public String formatTimestamp(long timestamp, String format) {
        return format(timestamp, format);
    }

    public String formatDate(long timestamp, String format) {
        return format(timestamp, format);
    }

    /**
     * Reformats text given in this instance's pattern.
     *
     * @return the text in format, or null when it does not parse
     */
    public String formatDate(String text, String format) {
        return formatOrNull(text, pattern, format, Locale.getDefault());
    }

    /**
     * @return text (in inFormat, read with locale) written in outFormat, or null when it does not
     * parse
     */
    public String formatDate(String text, String inFormat, Locale locale, String outFormat) {
        return formatOrNull(text, inFormat, outFormat, locale);
    }

    /**
     * The date part of an ISO-8601 date-time, as "dd MMM yyyy" in local time.
     *
     * @return the date, or null when text is not an ISO-8601 date-time
     */
    public String formatDate(String isoDateTime) {
        Date date = parseIso(isoDateTime);
        return date == null ? null : format(date, DISPLAY_DATE_PATTERN);
    }

    /**
     * The time part of an ISO-8601 date-time, as "HH:mm" in local time.
     *
     * @return the time, or null when text is not an ISO-8601 date-time
     */
    public String formatTime(String isoDateTime) {
        Date date = parseIso(isoDateTime);
        return date == null ? null : format(date, DISPLAY_TIME_PATTERN);
    }

    // ---------------------------------------------------------------- converting

    /**
     * @return text (in this instance's pattern) written in format, or text itself when it does not
     * parse
     */
    public String convert(String text, String format) {
        return formatOrInput(text, pattern, format, Locale.getDefault());
    }

    public String parseDateToFormat(String text, String format) {
        return convert(text, format);
    }

    /**
     * @return text (in this instance's pattern) written in format, or null when it does not parse
     */
    public String convertDate(String text, String format) {
        return formatOrNull(text, pattern, format, Locale.getDefault());
    }

    /**
     * @return text (in inFormat, read with locale) written in outFormat, or null when it does not
     * parse
     */
    public String convertDate(String text, String inFormat, Locale locale, String outFormat) {
        return formatOrNull(text, inFormat, outFormat, locale);
    }

    /**
     * @return current (in currentFormat) written in newFormat, or current itself when it does not
     * parse
     */
    public String convertDateFormat(String current, String currentFormat, String newFormat) {
        return formatOrInput(current, currentFormat, newFormat, Locale.getDefault());
    }

    /**
     * @return current (in currentFormat, read with locale) written in newFormat, or null when it
     * does not parse
     */
    public String convertDateFormat(String current, String currentFormat, Locale locale, String newFormat) {
        return formatOrNull(current, currentFormat, newFormat, locale);
    }

    /**
     * @return text (in inFormat) written in outFormat, both with locale, or text itself when it
     * does not parse
     */
    public String reformatDate(String text, String inFormat, String outFormat, Locale locale) {
        return formatOrInput(text, inFormat, outFormat, locale);
    }

    public String parseStringDateFromOneFormatToOtherDateFormat(String text, String inFormat, String outFormat) {
        return formatOrInput(text, inFormat, outFormat, Locale.getDefault());
    }

    /**
     * A card's expiry (yyyy-MM-dd or yyyy-MM) as MM/yy, as printed on the card.
     *
     * @return the expiry as MM/yy, or the text itself when it is in neither form
     */
    public String parseValidUntil(String validUntil) {
        if (validUntil == null) {
            return null;
        }
        Date date = parseDate(validUntil, "yyyy-MM-dd");
        if (date == null) {
            date = parseDate(validUntil, "yyyy-MM");
        }
        return date == null ? validUntil : format(date, "MM/yy");
    }

    // ---------------------------------------------------------------- comparing

    /**
     * Compares the calendar days (in the default time zone) of two dates, ignoring the time.
     * A null date comes before any date.
     *
     * @return a negative number, zero or a positive number as first is before, on or after the day
     * of second
     */
    public int compareDates(Date first, Date second) {
        if (first == null || second == null) {
            return first == second ? 0 : (first == null ? -1 : 1);
        }
        return Integer.compare(dayNumber(first), dayNumber(second));
    }

    public int compareDays(Date first, Date second) {
        return compareDates(first, second);
    }

    // ---------------------------------------------------------------- durations

    /**
     * An ISO-8601 period (P1Y6M, P90D) in words: "1 year 6 months", "90 days".
     *
     * @return the period in words, or the text itself when it is not an ISO-8601 period
     */
    public String formatDuration(String isoPeriod) {
        if (isoPeriod == null) {
            return null;
        }
        Period period;
        try {
            period = Period.parse(isoPeriod);
        } catch (DateTimeParseException e) {
            return isoPeriod;
        }
        StringBuilder builder = new StringBuilder();
        appendUnit(builder, period.getYears(), "year");
        appendUnit(builder, period.getMonths(), "month");
        appendUnit(builder, period.getDays(), "day");
        return builder.length() == 0 ? "0 days" : builder.toString();
    }

    public String formatTimeDuration(String isoPeriod) {
        return formatDuration(isoPeriod);
    }

    // ---------------------------------------------------------------- short names used by callers

    /** Same as {@link #format(long, String)}. */
    public String formatMillis(long timestamp, String format) {
        return format(timestamp, format);
    }

    /** Same as {@link #parseDate(String, String)}. */
    public Date parseInFormat(String text, String format) {
        return parseDate(text, format);
    }

    /** Same as {@link #reformatDate(String, String, String, Locale)}. */
    public String reformatInLocale(String text, String inFormat, String outFormat, Locale locale) {
        return reformatDate(text, inFormat, outFormat, locale);
    }

    /** Same as {@link #convert(String, String)}. */
    public String convertToFormat(String text, String format) {
        return convert(text, format);
    }

    // ---------------------------------------------------------------- helpers

    private String formatOrNull(String text, String inFormat, String outFormat, Locale locale) {
        Date date = parseDate(text, inFormat, locale);
        return date == null ? null : formatter(outFormat, locale).format(date);
    }

    private String formatOrInput(String text, String inFormat, String outFormat, Locale locale) {
        String formatted = formatOrNull(text, inFormat, outFormat, locale);
        return formatted == null ? text : formatted;
    }

    private static SimpleDateFormat formatter(String format, Locale locale) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale == null ? Locale.getDefault() : locale);
        formatter.setLenient(false);
        if (format.contains("'Z'")) {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return formatter;
    }

    /**
     * An ISO-8601 date-time with an offset (2024-01-31T10:15:30.000Z, 2024-01-31T10:15:30+01:00)
     * or without one (read in the default time zone).
     */
    private static Date parseIso(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (DateTimeParseException offsetMissing) {
            try {
                return Date.from(LocalDateTime.parse(text).atZone(TimeZone.getDefault().toZoneId()).toInstant());
            } catch (DateTimeParseException e) {
                return null;
            }
        }
    }

    private static int dayNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static StringBuilder appendUnit(StringBuilder builder, int amount, String unit) {
        if (amount == 0) {
            return builder;
        }
        if (builder.length() > 0) {
            builder.append(' ');
        }
        builder.append(amount).append(' ').append(unit);
        if (amount != 1) {
            builder.append('s');
        }
        return builder;
    }
}
