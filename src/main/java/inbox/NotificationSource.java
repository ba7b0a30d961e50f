package inbox;

import java.util.List;

import app.core.WeakObserverList;
import app.feed2.FeedItem;
import kotlin.Unit;

/**
 * One section of the inbox list: its rows, a refresh, and a signal fired when the rows change.
 */
public interface NotificationSource {
    List<FeedItem> getItems();

    void refresh();

    WeakObserverList<Unit> getRefreshEvents();

    boolean isThreadHidden(String threadID);
}
