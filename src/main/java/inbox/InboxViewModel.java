/*
 * Assembles the inbox screen's single row list from four sources: requests, section headers,
 * notifications and the thread feed. The constructor refreshes every source, publishes an initial
 * list, then subscribes to each source's refresh events so that any change rebuilds the whole list
 * through buildThreadList. Events from the new-thread and thread-deleted data streams trigger
 * further source refreshes rather than rebuilding directly. onCleared removes every observer
 * registered with this view model as owner.
 */
package inbox;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.zentelor.android.data.models.ThreadWasDeleted;
import com.zentelor.android.ui.recyclerview.LoadState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.api.DataStreamRegistry;

import app.feed2.FeedItem;
import app.feed2.FeedItem.RequestRowItem;

import kotlin.collections.CollectionsKt;

public final class InboxViewModel extends ViewModel implements org.koin.core.component.KoinComponent {

    private final DataStreamRegistry dataStreams;
    private final NotificationSource requests;
    private final NotificationListState notifications;
    private final ThreadListView feed;
    private final InboxHeaders headers;
    private final MutableLiveData<List<FeedItem>> threadsLiveData = new MutableLiveData<>();
    private final MutableLiveData<LoadState> loadStateLiveData = new MutableLiveData<>();
    /**
     * Fixed order of requests, headers, notifications and feed; the refresh and hidden-thread
     * checks walk it in this order.
     */
    private final List<NotificationSource> sources;

    public InboxViewModel(@NonNull DataStreamRegistry dataStreams, @NonNull NotificationSource requests, @NonNull NotificationListState notifications, @NonNull ThreadListView feed, @NonNull InboxHeaders headers) {
        this.dataStreams = dataStreams;
        this.requests = requests;
        this.notifications = notifications;
        this.feed = feed;
        this.headers = headers;
        sources = CollectionsKt.listOf(requests, headers, notifications, feed);
        for (NotificationSource source : sources) {
            source.refresh();
        }
        // Published before any source has reported back, so the first list may show only headers
        // with whatever the sources already hold.
        threadsLiveData.setValue(buildThreadList());
        // One shared observer instance is registered with every source, so a signal from any of
        // them rebuilds the full list.
        Observer<kotlin.Unit> refreshObserver = unit -> onRefreshSignal(unit);
        for (NotificationSource source : sources) {
            source.getRefreshEvents().addObserver(this, refreshObserver);
        }

        dataStreams.getNewThreadsStream().getOnUpdate().addObserver(this, map -> onStreamUpdated(map));
        dataStreams.getThreadDeletedStream().getOnUpdate().addObserver(this, deleted -> onThreadDeleted(deleted));
    }

    private void onStreamUpdated(@NonNull Map map) {
        reloadQuietly();
    }

    /**
     * Reloads only when at least one source reports the deleted thread as hidden; otherwise the
     * deletion is ignored here.
     */
    private void onThreadDeleted(@NonNull ThreadWasDeleted deleted) {
        boolean shouldRefresh = false;
        for (NotificationSource source : sources) {
            if (source.isThreadHidden(deleted.getThreadID())) {
                shouldRefresh = true;
                break;
            }
        }
        if (shouldRefresh) {
            reloadAll(false);
        }
    }

    /**
     * Row order is: notifications header, collapsed requests, notification previews, an optional
     * EmptyItem, follow-up header, expanded requests, all-threads header, feed items, and a footer
     * when the feed has more. For example, 2 collapsed requests, no previews and hasMinimumItems
     * true give header, 2 request rows, EmptyItem, and then the remaining sections.
     */
    private List<FeedItem> buildThreadList() {
        List<FeedItem> items = requests.getItems();
        // Request items are filtered twice from the same list; a row that is neither collapsed nor
        // expanded appears in neither section.
        List<RequestRowItem> collapsedRequests = items == null ? null : CollectionsKt.filter(
            CollectionsKt.filterIsInstance(items, RequestRowItem.class),
            row -> row.isCollapsed());
        if (collapsedRequests == null) {
            collapsedRequests = CollectionsKt.emptyList();
        }
        List<RequestRowItem> expandedRequests = items == null ? null : CollectionsKt.filter(
            CollectionsKt.filterIsInstance(items, RequestRowItem.class),
            row -> row.isExpanded());
        if (expandedRequests == null) {
            expandedRequests = CollectionsKt.emptyList();
        }
        List<FeedItem> notificationsList = notifications.getPreviewItems();
        if (notificationsList == null) {
            notificationsList = CollectionsKt.emptyList();
        }
        List<FeedItem> feedList = feed.getItems();
        if (feedList == null) {
            feedList = CollectionsKt.emptyList();
        }
        List<FeedItem> merged = new ArrayList<>();

        merged.add(headers.getNotificationsHeader());
        merged.addAll(collapsedRequests);
        merged.addAll(notificationsList);
        // The EmptyItem is added only when the upper section has content and the notifications
        // source also reports its minimum.
        if (!collapsedRequests.isEmpty() || !notificationsList.isEmpty()) {
            if (notifications.hasMinimumItems()) {
                merged.add(FeedItem.EmptyItem.INSTANCE);
            }
        }
        merged.add(headers.getFollowUpHeader());
        merged.addAll(expandedRequests);
        merged.add(headers.getAllThreadsHeader());
        merged.addAll(feedList);
        if (feed.hasMore()) {
            merged.add(FeedItem.FooterItem.INSTANCE);
        }
        return merged;
    }

    /**
     * Each source reports back through its refresh event, which then rebuilds the list; this
     * method does not rebuild it.
     */
    private void reloadAll(boolean showLoading) {
        if (showLoading) {
            setLoadState(LoadState.LOADING);
        }
        for (NotificationSource source : sources) {
            source.refresh();
        }
    }

    private void reloadQuietly() {
        reloadAll(false);
    }

    private void setLoadState(LoadState loadState) {
        loadStateLiveData.setValue(loadState);
    }

    private void onRefreshSignal(kotlin.Unit unit) {
        // LiveData.setValue must be called on the main thread, so refresh events must arrive
        // there.
        threadsLiveData.setValue(buildThreadList());
    }

    public LiveData<List<FeedItem>> getThreads() {
        return threadsLiveData;
    }

    public void reload() {
        reloadQuietly();
    }

    public LiveData<LoadState> getLoadState() {
        return loadStateLiveData;
    }

    @Override
    public org.koin.core.Koin getKoin() {
        return org.koin.core.component.KoinComponent.DefaultImpls.getKoin(this);
    }

    public void clearFeed() {
        // Asks the feed source to load more; the rebuilt list arrives through the feed's refresh
        // event.
        feed.loadMore();
    }

    @Override
    protected void onCleared() {
        for (NotificationSource source : sources) {
            // Removal is by owner, matching the this-owned registrations made in the constructor.
            source.getRefreshEvents().removeObserver(this);
        }
        dataStreams.getNewThreadsStream().getOnUpdate().removeObserver(this);
        dataStreams.getThreadDeletedStream().getOnUpdate().removeObserver(this);
    }
}
