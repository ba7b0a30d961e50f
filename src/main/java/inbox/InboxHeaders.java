/*
 * Supplies title rows for the three inbox sections, on top of the refresh and item contract of
 * NotificationSource.
 */
package inbox;

import androidx.annotation.NonNull;

import app.feed2.FeedItem.TitleItem;

public interface InboxHeaders extends NotificationSource {
    @NonNull
    TitleItem getAllThreadsHeader();

    @NonNull
    TitleItem getFollowUpHeader();
    @NonNull
    TitleItem getNotificationsHeader();
}
