/*
 * Reads the date texts of feeds and of the database, and writes the current time in the stored
 * form, all in UTC and with US names for days and months, so the device's zone and language change
 * nothing. parse tries each known form in turn and gives null when none fits.
 */
package com.mivorio.dev426248.app444549;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the database and the feeds hold them. now() gives UTC "yyyy-MM-dd HH:mm:ss", a text
 * that sorts as time does.
 */
public final class DateUtils
{
    private static final String STORED_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Tried in this order by parse: the stored form, RFC 822 (RSS) and ISO 8601 (Atom).
     */
    private static final String[] PATTERNS = new String[] { STORED_PATTERN, "EEE, dd MMM yyyy HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ssXXX" };

    private static SimpleDateFormat createFormat(String pattern)
    {
        // A new format on every call, so no SimpleDateFormat instance is shared between threads;
        // Locale.US lets names such as "Mon" or "Jan" parse on any device.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String now()
    {
        return createFormat(STORED_PATTERN).format(new Date());
    }

    /**
     * Returns null when no pattern fits the text.
     */
    public static Date parse(String text)
    {
        for (String pattern : PATTERNS)
        {
            try
            {
                // The first pattern that parses wins; a failure just moves on to the next pattern.
                return createFormat(pattern).parse(text);
            }
            catch (ParseException ex)
            {
            }
        }
        return null;
    }

    /**
     * Text such as "5 minutes ago" for date as seen at now.
     */
    public static String formatRelative(Date date, Date now)
    {
        // Steps are no finer than minutes.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
