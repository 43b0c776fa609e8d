/*
 * Static helpers that turn epoch timestamps into display strings using SimpleDateFormat with the
 * device's default locale and time zone: dates n days back, relative labels such as "Just now" or
 * "Yesterday", and whole-day differences. getTimeAgo, getTimeDiff and both getDaysAgo overloads
 * treat any value below 1,000,000,000,000 as seconds and multiply it by 1000 before comparing with
 * System.currentTimeMillis(), so second and millisecond stamps are both accepted. Each call builds
 * its own formatter, so no formatting state is shared between calls.
 */
package com.jaltatro.ytcreatorszone;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class GetTimeAgo extends Application {

    /**
     * Millisecond lengths of a second, minute, hour and day; DAY_MILLIS is 24 × 3,600,000 =
     * 86,400,000, which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60000;
    private static final int HOUR_MILLIS = 3600000;
    private static final int DAY_MILLIS = 86400000;

    /**
     * Today's date from the system clock as a zero-padded year-month-day key.
     */
    public static String getDateKey() {
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(currentDate);
    }

    /**
     * Returns null for stamps in the future or not positive. Otherwise it returns "Just now" under
     * 60,000 ms and "A minute ago" under 120,000 ms. Under 24 hours it returns the clock time, and
     * anything older gets a two-digit day with the abbreviated month and no year.
     */
    public static String getTimeAgo(long time) {
        // Example: 1,700,000,000 is below the threshold and becomes 1,700,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }
        // Built after the conversion, so the formatted branches below use the millisecond value.
        Date currentDate = new Date(time);

        long now = System.currentTimeMillis();
        // Future stamps and zero or negative ones yield null, which callers must handle.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "Just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "A minute ago";
        }  else if (diff < 24 * HOUR_MILLIS) {
            // From 2 minutes up to 24 hours only the 12-hour clock time is shown; hh pads the
            // hour, giving for example 09:05 AM.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            return sdf.format(currentDate);
        }else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
            return sdf.format(currentDate);
        }


    }

    /**
     * The date n days before now as yyyy-MM-dd. n is widened to long before multiplying, so n = 30
     * gives 30 × 86,400,000 = 2,592,000,000 ms without int overflow. A negative n gives a future
     * date.
     */
    public static String getPrevDate(int n) {

        long time = System.currentTimeMillis();

        Date currentDate= new Date(time-n*(long) DAY_MILLIS);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(currentDate);
    }

    /**
     * Same n-days-back arithmetic as getPrevDate, but formatted as abbreviated month and day. For
     * n == 0 the current millis are formatted directly, which SimpleDateFormat accepts as a
     * Number.
     */
    public static String getPrevDayMonth(int n) {

        long time = System.currentTimeMillis();
        if (n == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
            return sdf.format(time);
        }
        Date currentDate= new Date(time-n*(long) DAY_MILLIS);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
        return sdf.format(currentDate);
    }


    /**
     * Whole days between now and time, truncated by long division: a stamp 47 hours old gives 1,
     * and a future stamp gives 0 or a negative count.
     */
    public static long getTimeDiff(long time) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        long diff = (now - time) / DAY_MILLIS;

        return diff;
    }

    /**
     * Instance method, unlike the others here. time must already be in milliseconds, and the
     * result is an unpadded 12-hour clock such as 9:05 PM.
     */
    public String getTimeOnly(long time) {
        Date currentDate= new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        return  sdf.format(currentDate);
    }

    /**
     * Takes milliseconds only, with no seconds conversion. Produces day/abbreviated month followed
     * by unpadded 12-hour time.
     */
    public static String getDateTimeOnly(long time) {
        Date currentDate= new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM h:mm a");
        return  sdf.format(currentDate);
    }

    /**
     * Day/abbreviated month/four-digit year from a millisecond stamp.
     */
    public static String getDateOnly(long time) {
        Date currentDate= new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
        return  sdf.format(currentDate);
    }

    /**
     * Parses the string with Joda-Time DateTime.parse, which throws IllegalArgumentException on
     * malformed input. The age is then mapped to coarse buckets: minutes under an hour, then hour
     * labels, Today under 24 h and Yesterday under 48 h. After that come day counts up to 6, then
     * week labels, and from 576 h (24 days) the full dd-MMM-yyyy date. Several labels carry a
     * trailing space, so compare them trimmed.
     */
    public static String getDaysAgo(String timestamp) {
        long time = DateTime.parse(timestamp).getMillis();

        Date currentDate= new Date(time);

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "Just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "A minute ago";
        } else if (diff < 60 * MINUTE_MILLIS) {
            // Integer division truncates: 150,000 ms gives "2 minutes ago" and 3,599,999 ms gives
            // "59 minutes ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 120 * MINUTE_MILLIS) {
            return "1 hour ago";
        } else if (diff < 180 * MINUTE_MILLIS) {
            return "2 hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return "Today";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "Yesterday ";
        } else if (diff < 72 * HOUR_MILLIS) {
            return "2 days ago ";
        } else if (diff < 96 * HOUR_MILLIS) {
            return "3 days ago ";
        } else if (diff < 120 * HOUR_MILLIS) {
            return "4 days ago ";
        } else if (diff < 144 * HOUR_MILLIS) {
            return "5 days ago ";
        } else if (diff < 168 * HOUR_MILLIS) {
            return "6 days ago ";
        } else if (diff < 336 * HOUR_MILLIS) {
            // Week buckets span 7–14, 14–21 and 21–24 days, since 336 h = 14 days, 504 h = 21 days
            // and 576 h = 24 days.
            return "1 week ago ";
        } else if (diff < 504 * HOUR_MILLIS) {
            return "2 week ago ";
        } else if (diff < 576 * HOUR_MILLIS) {
            return "3 week ago ";
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            return  sdf.format(currentDate);
        }

    }

    /**
     * Numeric overload with the same seconds handling and null rule. Every age under 24 hours
     * gives "Today", 24–48 hours gives " Yesterday " with surrounding spaces, and older stamps
     * give a yyyy-MMM-dd date.
     */
    public static String getDaysAgo(long time) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }
        Date currentDate= new Date(time);

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "Today";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "Today";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return "Today";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "Today";
        } else if (diff < 24 * HOUR_MILLIS) {
            return "Today";
        } else if (diff < 48 * HOUR_MILLIS) {
            return " Yesterday ";

        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            return  sdf.format(currentDate);
        }

    }
}
