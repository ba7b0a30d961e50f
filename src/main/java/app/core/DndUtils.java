/*
 * Turns a DND end time, given in epoch seconds, into a status label and checks whether it is still
 * running. A user's end time comes from an ISO string parsed by TimeFormatKt. Every check measures
 * whole minutes against the current clock.
 */
package app.core;

import android.content.Context;

import com.zentelor.android.R;
import com.zentelor.android.data.models.User;

import java.util.Calendar;
import java.util.Date;

public final class DndUtils {
    public static final DndUtils INSTANCE = new DndUtils();

    private DndUtils() {}

    public final String getDndDescription(int endSeconds, Context context) {
        // Integer division truncates, so 119 seconds left gives 1 minute, while 59 seconds gives 0
        // and falls through to the none label.
        int timeLeftInMinutes = (endSeconds - this.nowSeconds()) / 60;
        if (timeLeftInMinutes > 0) {
            int remainingHours = timeLeftInMinutes / 60;
            // Examples: 90 minutes gives 1 h and 30 m (hours-and-minutes suffix); 120 gives 2 h
            // and 0 m (hours-only suffix); 45 gives 0 h (minutes-only suffix).
            int remainingMinutes = timeLeftInMinutes % 60;

            String suffix;
            // The next-week label needs 25 hours or more (at least 1500 minutes); 24 h 59 m still
            // formats as hours and minutes.
            if (remainingHours > 24) {
                suffix = context.getString(R.string.dnd_description_untilnextweek);
            } else if (remainingHours > 0 && remainingMinutes > 0) {
                suffix = context.getString(
                        R.string.dnd_description_label_suffix_h_m,
                        remainingHours,
                        remainingMinutes
                );
            } else if (remainingHours > 0) {
                suffix = context.getString(R.string.dnd_description_label_suffix_h, remainingHours);
            } else {
                suffix = context.getString(R.string.dnd_description_label_suffix_m, remainingMinutes);
            }

            return context.getString(R.string.dnd_description_label, suffix);
        } else {
            return context.getString(R.string.dnd_description_none);
        }
    }

    public final int getDndEndSeconds(User user) {
        // With no user the end is now, so the description reads none and isDndActive returns
        // false.
        if (null == user) return nowSeconds();

        // parseIsoTimestamp returns milliseconds and throws its ParseException unchecked on a
        // malformed string.
        return (int) Math.floor((double) TimeFormatKt.parseIsoTimestamp(user.getDndEndTime()) / 1000);
    }

    public final boolean isDndActive(User user) {
        // True only with at least one whole minute left, the same threshold getDndDescription
        // uses.
        return ((getDndEndSeconds(user) - nowSeconds()) / 60 > 0);
    }

    // helper to calculate the minutes until next monday morning
    public final int minutesUntilNextWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The lenient Calendar rolls over month ends. Wednesday (4) moves (7-4+1)%7+1 = 5 days to
        // Monday, Saturday moves 2, Sunday (1) moves 1 and Monday a whole week.
        calendar.set(
                Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) + (Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1
        );
        // Seconds and milliseconds keep their current values, and the final division truncates the
        // difference to whole minutes.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);

        long diffMs = calendar.getTime().getTime() - new Date().getTime();
        long diffSecs = diffMs / 1000L;
        long diffMins = diffSecs / 60;

        return (int) diffMins;
    }

    private int nowSeconds() {
        return (int) Math.floor((double) System.currentTimeMillis() / 1000);
    }
}
