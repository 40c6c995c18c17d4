/* Stand-in for the maker's lib.util.DateUtil, which can't be had: formats and parses times. */
package lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as milliseconds since 1970, formatted and parsed with SimpleDateFormat patterns in the device's time zone. */
public final class DateUtil {

    /** Below this a time is taken to be in seconds (it would be before March 1973 in milliseconds). */
    private static final long SECONDS_LIMIT = 100000000000L;

    private DateUtil() {
    }

    /** The current time in milliseconds. */
    public static long getCurrentMS() {
        return System.currentTimeMillis();
    }

    /** {@code ms} formatted with {@code pattern}, e.g. formatDate(0, "yyyy-MM-dd") on a UTC device gives "1970-01-01". */
    public static String formatDate(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * {@code date} parsed with {@code pattern}, in milliseconds; 0 when it is empty or does not
     * match. A pattern without a date part gives the time on 1970-01-01.
     */
    public static long formatDate(String date, String pattern) {
        if (date == null || date.trim().length() == 0) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A time that may be in seconds or in milliseconds (as the server's and the chat's times
     * are), fixed to milliseconds and formatted with {@code pattern}. Values below 10^11 are
     * taken as seconds.
     */
    public static String getFixedTime(long time, String pattern) {
        return formatDate(fixToMillis(time), pattern);
    }

    /**
     * Like {@link #getFixedTime(long, String)} for a time given as text: a number (seconds or
     * milliseconds) or a "yyyy-MM-dd HH:mm:ss" date. Empty or unreadable text gives "".
     */
    public static String getFixedTime(String time, String pattern) {
        if (time == null || time.trim().length() == 0) {
            return "";
        }
        String t = time.trim();
        try {
            return getFixedTime(Long.parseLong(t), pattern);
        } catch (NumberFormatException e) {
            long ms = formatDate(t, "yyyy-MM-dd HH:mm:ss");
            return ms == 0 ? "" : formatDate(ms, pattern);
        }
    }

    private static long fixToMillis(long time) {
        return Math.abs(time) < SECONDS_LIMIT ? time * 1000L : time;
    }
}
