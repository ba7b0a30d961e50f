package app.core;

import android.content.Context;
import android.text.format.DateUtils;

import com.zentelor.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper for Date and Time related utils
 */
public final class TimeFormatKt {

    /**
     * Relative time span string for the given epoch milliseconds
     */
    public static final CharSequence relativeTimeSpan(long timeMs) {
        // Measured against the current time.
        return DateUtils.getRelativeTimeSpanString(timeMs);
    }

    /**
     * Format the current time (UTC) to ISO format
     */
    public static final String nowIsoTimestamp() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Minute precision only: seconds and milliseconds are dropped, and the time is always UTC.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        df.setTimeZone(tz);
        return df.format(new Date());
    }

    /**
     * Format timeMs (epoch) to ISO format
     */
    public static final String formatIsoTimestamp(long timeMs) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Same pattern as the first one parseIsoTimestamp tries, so the output parses back to the
        // same millisecond.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(tz);
        return df.format(new Date(timeMs));
    }

    /**
     * @param timeMs timeMs (epoch) to format
     * @return Between "2 minutes ago" and a numeric date
     */
    public static final CharSequence relativeDateTime(Context context, long timeMs) {
        // Resolution is one minute. Past one week a numeric date is shown instead of a relative
        // one.
        return DateUtils.getRelativeDateTimeString(
                context, timeMs,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_NUMERIC_DATE
        );
    }

    /**
     * Based on the timeMs, returns a timeText
     *
     * @param shortened use abbreviated relative times and a short date pattern
     * @return * time since <30 seconds ago: "just now"
     *     * time since <1 minute  ago: "<x>  seconds ago"
     *     * time since <1 day     ago: relative minutes or hours
     *     * time since >=1 day        : <Date>
     */
    public static final CharSequence formatTimeAgo(Context context, long timeMs, boolean shortened) {
        long now = System.currentTimeMillis();
        // Negative for future times, which fall into the "just now" branch.
        long timeSinceCreated = now - timeMs;

        if (timeSinceCreated < 30000L) {
            // within the last few seconds
            return context.getString(R.string.just_now);
        } else if (timeSinceCreated < DateUtils.MINUTE_IN_MILLIS) {
            // within the last minute
            int seconds =
                    (int) Math.floor((double) timeSinceCreated / DateUtils.SECOND_IN_MILLIS);
            // Seconds are floored, e.g. 45900 ms gives 45. This branch only sees 30 to 59.
            return context.getString(R.string.seconds_ago, seconds);
        } else if (timeSinceCreated < DateUtils.DAY_IN_MILLIS) {
            // between hours and days
            int flags = shortened ? DateUtils.FORMAT_ABBREV_RELATIVE : 0;
            // Elapsed time under 24 hours decides this branch, not the calendar day.
            return DateUtils.getRelativeTimeSpanString(timeMs, now, DateUtils.MINUTE_IN_MILLIS, flags);
        } else {
            // regular date
            String pattern = shortened ? "M/d/yy" : "M/d/yyyy 'at' hh:mm aaa";
            // The short pattern drops the time of day.
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
            return formatter.format(new Date(timeMs));
        }
    }

    public static final CharSequence formatTimeAgo(Context context, long timeMs) {
        return formatTimeAgo(context, timeMs, false);
    }

    /*
     * Based on the timeMs, returns a timeText
     * - today at <time>
     * - tomorrow at <time>
     * - <date> at <time>
     */
    public static final CharSequence formatDayLabel(long timeMs) {
        // Days are compared by year and day-of-year number in the default time zone.
        SimpleDateFormat dayOfYearFormatter = new SimpleDateFormat("yyyy-D", Locale.getDefault());
        String dayOfYearNow = dayOfYearFormatter.format(new Date(System.currentTimeMillis()));
        String dayOfYearDate = dayOfYearFormatter.format(new Date(timeMs));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String dayOfYearTomorrow = dayOfYearFormatter.format(tomorrow.getTime());

        if (dayOfYearNow.equals(dayOfYearDate)) {
            return "today " + new SimpleDateFormat("'at' hh:mm aaa", Locale.getDefault()).format(new Date(timeMs));
        } else if (dayOfYearDate.equals(dayOfYearTomorrow)) {
            // The calendar day after today.
            return "tomorrow " + new SimpleDateFormat(
                    "'at' hh:mm aaa",
                    Locale.getDefault()
            ).format(new Date(timeMs));
        } else {
            String pattern = "MMM d 'at' hh:mm aaa";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
            return formatter.format(new Date(timeMs));
        }
    }

    /*
     * Formatter for short date
     */
    public static final CharSequence formatShortDate(long timeMs) {
        String pattern = "MMM d, yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(new Date(timeMs));
    }

    /**
     * Based on the timeMs, returns a timeText
     * time since <30 seconds ago: "just now"
     * time since <1 minute  ago: "<x>  seconds ago"
     * time since <1 day     ago: relative minutes or hours
     * time since <1 week    ago: relative days
     * time since >=1 week       : relative weeks
     */
    public static final CharSequence formatRelativeTime(
            Context context,
            long timeMs,
            boolean shortened
    ) {
        long now = System.currentTimeMillis();
        long timeSinceCreated = now - timeMs;

        // The abbreviation flag affects only the DateUtils branches, not the string resources.
        int flags = shortened ? DateUtils.FORMAT_ABBREV_RELATIVE : 0;

        // Thresholds are under 30 s, under 1 minute, under 1 day, under 1 week, then weeks. Each
        // later step uses a coarser DateUtils resolution.
        if (timeSinceCreated < 30000L) {
            // within the last few seconds
            return context.getString(R.string.just_now);
        } else if (timeSinceCreated < DateUtils.MINUTE_IN_MILLIS) {
            // within the last minute
            int seconds =
                    (int) Math.floor((double) timeSinceCreated / DateUtils.SECOND_IN_MILLIS);
            return context.getString(R.string.seconds_ago, seconds);
        } else if (timeSinceCreated < DateUtils.DAY_IN_MILLIS) {
            // between hours and days
            return DateUtils.getRelativeTimeSpanString(
                    timeMs, now, DateUtils.MINUTE_IN_MILLIS, flags
            );
        } else if (timeSinceCreated < DateUtils.WEEK_IN_MILLIS) {
            // between weeks and days
            return DateUtils.getRelativeTimeSpanString(timeMs, now, DateUtils.DAY_IN_MILLIS, flags);
        } else {
            // between months/years and weeks
            return DateUtils.getRelativeTimeSpanString(timeMs, now, DateUtils.WEEK_IN_MILLIS, flags);
        }
    }

    public static final CharSequence formatRelativeTime(Context context, long timeMs) {
        return formatRelativeTime(context, timeMs, false);
    }

    public static final long secondsSince(Date date, long now) {
        // Division truncates toward zero, e.g. 1999 ms gives 1 second. A future date gives a
        // negative count.
        return (now - date.getTime()) / 1000L;
    }

    public static final long secondsSince(Date date) {
        return secondsSince(date, System.currentTimeMillis());
    }

    /**
     * Parses an ISO timestamp (UTC, with or without milliseconds)
     * Return epoch timeMs
     */
    public static final long parseIsoTimestamp(String timestamp) {
        try {
            try {
                // A failure here is swallowed and the seconds-only form is tried next. Only the
                // second failure propagates.
                SimpleDateFormat formatWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                formatWithMs.setTimeZone(TimeZone.getTimeZone("UTC"));
                return formatWithMs.parse(timestamp).getTime();
            } catch (ParseException e) {
            }

            SimpleDateFormat formatWithoutMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            formatWithoutMs.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatWithoutMs.parse(timestamp).getTime();
        } catch (Throwable thrown) {
            // A ParseException reaches the caller unchecked
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Never returns normally. The return type lets callers write throw, so the compiler treats the
     * branch as ended.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is rethrown unchanged
        // without being declared.
        throw (T) thrown;
    }
}
