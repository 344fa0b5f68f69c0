/*
 * Checks SBSFoundationDate's parsing, conversion and display rules with the JVM default time zone
 * pinned to Europe/Berlin and the default locale to English. This makes month names, weekday names
 * and local-time shifts come out the same on any machine. setUp saves both defaults and tearDown
 * restores them, so other tests in the same JVM keep their own settings. Depending on the method,
 * input that cannot be parsed is expected to come back either unchanged or as null.
 */
package com.lornedor.foundation.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SBSFoundationDateTest {

    /**
     * These hold the defaults found before each test, which tearDown puts back.
     */
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // Berlin is UTC+1 in January, and the local-time expectations below rely on that offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void parsingIsStrict() {
        SBSFoundationDate date = new SBSFoundationDate("yyyy-MM-dd");
        // A valid date survives the round trip through parse and format unchanged.
        assertEquals("2024-01-31", date.format(date.parse("2024-01-31"), "yyyy-MM-dd"));
        // Parsing is strict: an impossible day, trailing text, a different layout or null each
        // give null, never a lenient result such as 1 March.
        assertNull(date.parse("2024-02-30"));
        assertNull(date.parse("2024-01-31 extra"));
        assertNull(date.parse("31/01/2024"));
        assertNull(date.parse(null));
        // Month 13 fails validation, while month 12 passes.
        assertFalse(date.isValidDate("2024-13-01", "yyyy-MM-dd"));
        assertTrue(date.isValidDate("2024-12-01", "yyyy-MM-dd"));
    }

    @Test
    public void quotedZoneIsReadAsUtc() {
        // The default constructor reads the ISO form with milliseconds and treats the trailing Z
        // as UTC, so the epoch value equals Instant's value for the same text.
        Date parsed = new SBSFoundationDate().parse("2024-01-31T23:30:00.000Z");
        assertEquals(Instant.parse("2024-01-31T23:30:00Z").toEpochMilli(), parsed.getTime());
        // In this pattern 'Z' is quoted literal text, yet the result still equals the UTC instant
        // above; reading the time as Berlin local time would shift it by an hour.
        Date withoutMillis = new SBSFoundationDate().parseWithFormat("2024-01-31T23:30:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'");
        assertEquals(parsed, withoutMillis);
    }

    @Test
    public void conversionsKeepOrDropUnparsableInput() {
        SBSFoundationDate date = new SBSFoundationDate("yyyy-MM-dd");
        assertEquals("31/01/2024", date.convert("2024-01-31", "dd/MM/yyyy"));
        // convert returns the input unchanged when it cannot parse it, while convertDate returns
        // null for the same input.
        assertEquals("not a date", date.convert("not a date", "dd/MM/yyyy"));
        assertNull(date.convertDate("not a date", "dd/MM/yyyy"));
        // 31 January 2024 is a Wednesday, so the English weekday and month abbreviations give
        // "Wed, 31 Jan 2024".
        assertEquals("Wed, 31 Jan 2024", date.parseDateToFormat("2024-01-31", "EEE, dd MMM yyyy"));
        assertEquals("2024-01-31", date.reformatDate("Wed, 31 Jan 2024", "EEE, dd MMM yyyy", "yyyy-MM-dd", Locale.ENGLISH));
        assertEquals("2024-01-31", date.convertDate("31 Jan 2024", "dd MMM yyyy", Locale.ENGLISH, "yyyy-MM-dd"));
        // Leaving the year out of the target pattern gives "31 Jan".
        assertEquals("31 Jan", date.parseStringDateFromOneFormatToOtherDateFormat("31 Jan 2024", "dd MMM yyyy", "dd MMM"));
        assertEquals("31/01/2024", date.formatDate("2024-01-31", "yyyy-MM-dd", Locale.ENGLISH, "dd/MM/yyyy"));
        // With explicit patterns, formatDate returns null when the input does not match its source
        // pattern.
        assertNull(date.formatDate("31.01.2024", "yyyy-MM-dd", Locale.ENGLISH, "dd/MM/yyyy"));
    }

    @Test
    public void isoDateTimeIsShownInLocalTime() {
        SBSFoundationDate date = new SBSFoundationDate();
        // 23:30 UTC is 00:30 the next day in Berlin (UTC+1 in winter).
        assertEquals("01 Feb 2024", date.formatDate("2024-01-31T23:30:00.000Z"));
        // Times shift the same way: 23:30Z is shown as 00:30 in Berlin.
        assertEquals("00:30", date.formatTime("2024-01-31T23:30:00.000Z"));
        // Without a zone suffix, the time is taken as written: 12:15 in gives 12:15 out.
        assertEquals("12:15", date.formatTime("2024-01-31T12:15:00"));
        assertNull(date.formatDate("yesterday"));
    }

    @Test
    public void comparesCalendarDaysOnly() {
        SBSFoundationDate date = new SBSFoundationDate();
        // Calendar.getInstance keeps the current seconds and milliseconds, because set changes
        // only the fields given; compareDates must still treat the two 31 January values as equal,
        // since only the calendar day counts.
        Calendar morning = Calendar.getInstance();
        morning.set(2024, Calendar.JANUARY, 31, 0, 5);
        Calendar evening = Calendar.getInstance();
        evening.set(2024, Calendar.JANUARY, 31, 23, 55);
        Calendar nextDay = Calendar.getInstance();
        nextDay.set(2024, Calendar.FEBRUARY, 1, 0, 1);
        assertEquals(0, date.compareDates(morning.getTime(), evening.getTime()));
        assertTrue(date.compareDates(evening.getTime(), nextDay.getTime()) < 0);
        assertTrue(date.compareDays(nextDay.getTime(), morning.getTime()) > 0);
        // A null date sorts before any date, and two nulls compare as equal.
        assertTrue(date.compareDates(null, morning.getTime()) < 0);
        assertEquals(0, date.compareDates(null, null));
    }

    @Test
    public void cardExpiryAndDurations() {
        SBSFoundationDate date = new SBSFoundationDate();
        // The expiry shows as a two-digit month and year, whether it starts as a full date or as
        // year and month: 2027-05 gives 05/27. Text that is not a date passes through unchanged.
        assertEquals("05/27", date.parseValidUntil("2027-05-31"));
        assertEquals("05/27", date.parseValidUntil("2027-05"));
        assertEquals("soon", date.parseValidUntil("soon"));
        // ISO-8601 period strings become English words, singular for one ("1 year", "1 day") and
        // plural otherwise, including zero ("0 days"); text that is not a period comes back as
        // given.
        assertEquals("1 year 6 months", date.formatDuration("P1Y6M"));
        assertEquals("90 days", date.formatDuration("P90D"));
        assertEquals("1 day", date.formatTimeDuration("P1D"));
        assertEquals("0 days", date.formatDuration("P0D"));
        assertEquals("twelve months", date.formatDuration("twelve months"));
    }

    @Test
    public void timestampsFormatInTheGivenPattern() {
        SBSFoundationDate date = new SBSFoundationDate();
        // 11:00 UTC is 12:00 in Berlin, still on 31 January, so every formatter below shows that
        // date.
        long instant = Instant.parse("2024-01-31T11:00:00Z").toEpochMilli();
        assertEquals("31 Jan 2024", date.format(instant, "dd MMM yyyy"));
        assertEquals("31/01/2024", date.formatTimestamp(instant, "dd/MM/yyyy"));
        // format and formatMillis must agree, and so must parseDate and parseInFormat.
        assertEquals(date.format(instant, "dd MMM yyyy"), date.formatMillis(instant, "dd MMM yyyy"));
        assertEquals(date.parseDate("31 Jan 2024", "dd MMM yyyy"), date.parseInFormat("31 Jan 2024", "dd MMM yyyy"));
    }
}
