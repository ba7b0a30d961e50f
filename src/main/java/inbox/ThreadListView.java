package inbox;

/**
 * The paged thread feed at the bottom of the inbox.
 */
public interface ThreadListView extends NotificationSource {
    void loadMore();

    boolean hasMore();
}
