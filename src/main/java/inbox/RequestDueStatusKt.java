/*
 * Classifies a request row by how its end date compares with the current time. A missing or empty
 * end date always counts as not due.
 */
package inbox;

import androidx.annotation.NonNull;

import com.zentelor.android.data.models.RequestItem;

import java.util.concurrent.TimeUnit;

import app.core.TimeFormatKt;

import app.feed2.FeedItem.RequestRowItem;

public final class RequestDueStatusKt {

    /**
     * Public entry point; the work is done in computeDueStatus.
     */
    public static DueState getDueStatus(RequestRowItem row) {
        return computeDueStatus(row);
    }

    /**
     * The checks run from latest to earliest, so the first matching state wins. With an end date
     * two days in the past, now exceeds the end date but not end date plus three days, giving
     * OVERDUE. With an end date twelve hours ahead, now plus one day exceeds it, giving DUE_SOON.
     */
    private static DueState computeDueStatus(@NonNull RequestRowItem row) {
        RequestItem request = row.getRequest();
        String endDateString = request == null ? null : request.getEndDate();
        if ("".equals(endDateString)) {
            return DueState.NOT_DUE;
        } else if (endDateString == null) {
            return DueState.NOT_DUE;
        }

        // The parsed value is compared with System.currentTimeMillis, so it is treated as epoch
        // milliseconds.
        long endDate = TimeFormatKt.parseIsoTimestamp(row.getRequest().getEndDate());
        long threeDays = TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS);
        long oneDay = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
        // Stale after three days past the end date, overdue before that, due soon within a day of it
        return System.currentTimeMillis() > endDate + threeDays ? DueState.STALE : System.currentTimeMillis() > endDate ? DueState.OVERDUE : (System.currentTimeMillis() + oneDay) > endDate ? DueState.DUE_SOON : DueState.NOT_DUE;
    }
}
