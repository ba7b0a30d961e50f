/*
 * Keeps the badge and follow-up counts for the currently selected org and exposes them as section
 * header rows. Badge-count events and org-selection changes both call refresh, which runs
 * fetchBadgeCounts on the worker executor. That fetch performs a blocking API call, picks the
 * entry for the current org, stores both counts and then posts a notification on refreshSignal.
 * Listeners react by reading the header getters again, and each getter builds a new TitleItem from
 * the stored counts. It contributes no list rows of its own.
 */
package inbox;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.zentelor.android.R;
import com.zentelor.android.data.models.AcceptedAndIncompleteRequestItemCategorizedCount;
import com.zentelor.android.data.models.BadgeCategorizedCount;
import com.zentelor.android.data.models.BadgeCountWasUpdated;
import com.zentelor.android.data.models.BadgeCounts;
import com.zentelor.android.data.models.OrgCount;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import analytics.Analytics2;

import app.api.ThreadsAPI;

import app.core.ObserverExtensionsKt;
import app.core.OrgStore;
import app.core.WeakObserverList;

import app.feed2.FeedItem;
import app.feed2.FeedItem.TitleItem;

import kotlin.collections.CollectionsKt;

public final class InboxHeadersViewModel extends ViewModel implements InboxHeaders {

    private final ThreadsAPI api;
    /**
     * Held only so the constructor can subscribe to it; this object is the observer owner, so
     * observers are tied to its own identity.
     */
    private final WeakObserverList<BadgeCountWasUpdated> badgeCountUpdates;
    private final OrgStore orgSelection;
    /**
     * Fired after every successful fetch so subscribers know to rebuild the header rows.
     */
    private final WeakObserverList<kotlin.Unit> refreshSignal = new WeakObserverList<>();
    /**
     * Written on the worker thread by fetchBadgeCounts; stays 0 until the first fetch succeeds.
     */
    private int badgeCount;
    private int followUpCount;
    private final Executor workerThread;
    private final String logTag = "InboxHeaders";

    public InboxHeadersViewModel(
            @NonNull ThreadsAPI api,
            @NonNull WeakObserverList<BadgeCountWasUpdated> badgeCountWasUpdated,
            @NonNull OrgStore orgSelectionManager,
            @NonNull Executor workerThread) {
        this.api = api;
        this.badgeCountUpdates = badgeCountWasUpdated;
        this.orgSelection = orgSelectionManager;
        this.workerThread = workerThread;
        badgeCountWasUpdated.addObserver(this, this::onBadgeCountUpdated);
        orgSelectionManager.getOrgIdUpdates().addObserver(this, this::onOrgSelectionChanged);
    }

    private void onOrgSelectionChanged(String orgId) {
        refresh();
    }

    /**
     * Runs on workerThread, so the blocking execute call never happens on the caller's thread. A
     * null body or an IOException leaves both counts unchanged and sends no refresh signal.
     */
    private void fetchBadgeCounts() {
        try {
            BadgeCounts badgeCounts = api.getBadgeCounts().execute().body();
            if (badgeCounts == null) {
                return;
            }
            List<OrgCount> orgCounts = badgeCounts.getOrgCounts();

            OrgCount currentOrgCount = null;

            if (orgCounts != null) {
                for (OrgCount count : orgCounts) {
                    // The current org id is read again for each entry; if no entry matches,
                    // currentOrgCount stays null and both counts fall to 0. For example, with org
                    // counts for A and B and B selected, B's numbers are used.
                    if (Objects.equals(count.getOrgID(), orgSelection.getCurrentOrgId())) {
                        currentOrgCount = count;
                        break;
                    }
                }
            }

            BadgeCategorizedCount badgeCategorizedCount;
            Integer badge;
            // Any null along the chain, whether org entry, categorized count or count, yields 0
            // rather than keeping the previous value.
            this.badgeCount = currentOrgCount != null
                && (badgeCategorizedCount = currentOrgCount.getBadgeCategorizedCount()) != null
                && (badge = badgeCategorizedCount.getCount()) != null
                    ? badge : 0;

            AcceptedAndIncompleteRequestItemCategorizedCount followUpCategorizedCount;
            Integer followUp;
            this.followUpCount = currentOrgCount != null
                && (followUpCategorizedCount = currentOrgCount.getAcceptedAndIncompleteRequestItemCategorizedCount()) != null
                && (followUp = followUpCategorizedCount.getCount()) != null
                    ? followUp : 0;
            ObserverExtensionsKt.postNotify(refreshSignal);
        } catch (IOException e) {
            Analytics2.Companion.error(logTag, e, "Handling error for fetchBadgeCounts.");
        }
    }

    private void onBadgeCountUpdated(BadgeCountWasUpdated badgeCountWasUpdated) {
        refresh();
    }

    @Override
    public List<FeedItem> getItems() {
        refresh();
        return CollectionsKt.emptyList();
    }

    @Override
    public void refresh() {
        workerThread.execute(this::fetchBadgeCounts);
    }

    @NonNull
    @Override
    public TitleItem getAllThreadsHeader() {
        // The all-threads header carries a fixed count of 0.
        return new TitleItem(R.string.all_threads, 0);
    }

    @NonNull
    @Override
    public TitleItem getFollowUpHeader() {
        return new TitleItem(R.string.follow_up, followUpCount);
    }

    @NonNull
    @Override
    public TitleItem getNotificationsHeader() {
        return new TitleItem(R.string.title_notifications, badgeCount, R.drawable.background_alchemy_circle_grey_border);
    }

    @NonNull
    @Override
    public WeakObserverList<kotlin.Unit> getRefreshEvents() {
        return refreshSignal;
    }

    @Override
    public boolean isThreadHidden(String threadID) {
        return false;
    }
}
