/*
 * Formats millisecond times as a two-digit month and day in the device's default time zone.
 */
package app.download;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of videos and comments. */
public class DateFormatter {

    /** A time in milliseconds as month and day, "12-15". */
    public static String formatMonthDay(long time) {
        return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
