package com.solvolia.cox.tvconnect.middleware.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static date helpers for the guide: half-day chunk boundaries, the CSL time format and the airing
 * texts shown for an event.
 */
public class DateUtility {

    /**
     * The literal 'Z' is only correct while the formatter's zone is set to UTC.
     */
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * The start (00:00 or 12:00, device time zone) of the half day that holds the given time.
     */
    public static long getBeginningOfHalfDayMS(long timeMS) {
        // The device time zone applies, so the boundary is local midnight or noon. Example: 15:40
        // local gives 12:00:00.000 the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMS);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The time in UTC as the CSL server writes it, e.g. "2014-01-15T20:00:00Z".
     */
    public static String timestampToIsoString(long timeMS) {
        // SimpleDateFormat is not thread-safe, so a new one is made per call. Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(timeMS));
    }

    /**
     * The airing time range in device time, e.g. "8:00 PM - 9:30 PM".
     */
    public static String getAiringTime(Date startTime, Date endTime) {
        // Locale.US gives "AM"/"PM" and English day names whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        return sdf.format(startTime) + " - " + sdf.format(endTime);
    }

    /**
     * The airing day in device time, e.g. "Wed 1/15".
     */
    public static String getAiringDay(Date startTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE M/d", Locale.US);
        return sdf.format(startTime);
    }
}
