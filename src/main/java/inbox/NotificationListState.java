package inbox;

import java.util.List;

import app.feed2.FeedItem;

/**
 * The unread notifications shown at the top of the inbox, as a short preview.
 */
public interface NotificationListState extends NotificationSource {
    List<FeedItem> getPreviewItems();

    boolean hasMinimumItems();
}
