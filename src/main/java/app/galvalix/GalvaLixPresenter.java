/*
 * Builds the version-history list for one thread and keeps it in step with the user and thread
 * caches. The constructor sets up lazy ThreadsAPI and UserSession lookups from the Koin root
 * scope, subscribes to the thread id and calls refresh at once, which shows one current-version
 * row taken from the thread cache. load fetches the revisions, stores them reversed and rebuilds
 * the rows. fetchItems makes every cache update rerun refresh, so names and times fill in as the
 * caches change, and releaseResources removes that hook. isVersionSelected and findVersion read
 * the same stored versions list.
 */
package app.galvalix;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.UserSession;
import app.ui.list.CacheSubscriptions;
import app.ui.list.ListViewModel;

import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.ThreadVersion;
import com.zentelor.android.data.models.User;
import com.zentelor.android.ui.recyclerview.LoadState;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;

public final class GalvaLixPresenter extends ListViewModel<VersionListItem> {
    /**
     * Revisions in display order, with index 0 as the current one; null until load succeeds with a
     * non-null body, and until then refresh and findVersion take their null branch.
     */
    private List<ThreadVersion> versions;
    private final String threadId;
    /**
     * Resolved under a lock from the Koin root scope on the first getThreadRepository call;
     * session is resolved the same way on the first getSession call.
     */
    private final Lazy threadRepository;
    private final Lazy session;
    /**
     * refresh rewrites the watched user ids on every run, so only the actors of the rows being
     * built are followed.
     */
    private final CacheSubscriptions itemSource;

    public GalvaLixPresenter(String threadId) {
        this.threadId = threadId;
        final LazyThreadSafetyMode lazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.threadRepository = LazyKt.lazy(lazyThreadSafetyMode, new Function0<ThreadsAPI>() {
            @Override
            public ThreadsAPI invoke() {
                Koin koin = getKoin();
                return (ThreadsAPI) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null);
            }
        });
        this.session = LazyKt.lazy(lazyThreadSafetyMode, new Function0<UserSession>() {
            @Override
            public UserSession invoke() {
                Koin koin = getKoin();
                return (UserSession) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(UserSession.class), null, null);
            }
        });
        this.itemSource = new CacheSubscriptions(ModelCache.UserCache.instance, ModelCache.ThreadCache.instance);
        itemSource.setThreadUids(CollectionsKt.listOf(threadId));
        // Runs before any load, so the list starts with the header and one row; its time is null
        // if the thread isn't cached yet.
        refresh();
    }

    public static final void assignVersions(GalvaLixPresenter galvaLixPresenter, List<ThreadVersion> list) {
        galvaLixPresenter.versions = list;
    }

    private final ThreadsAPI getThreadRepository() {
        return (ThreadsAPI) threadRepository.getValue();
    }

    private final UserSession getSession() {
        return (UserSession) session.getValue();
    }

    private static final void onDataChanged(GalvaLixPresenter galvaLixPresenter, CacheSubscriptions.UpdateEvent updateEvent) {
        galvaLixPresenter.refresh();
    }

    @Override
    public void fetchItems() {
        // Every update for the subscribed ids rebuilds the whole list; the observer is registered
        // under this presenter so releaseResources can remove it.
        itemSource.getUpdates().addObserver(this, updateEvent -> onDataChanged(this, updateEvent));
    }

    @Override
    public void refresh() {
        String actorName;
        List<VersionListItem> items = new ArrayList<>();
        items.add(new VersionListItem.VersionHeaderItem(R.string.current_version));
        List<ThreadVersion> list = versions;
        if (list == null) {
            ExpandedThread expandedThread = ModelCache.ThreadCache.instance.getById(threadId);
            if (expandedThread != null) {
                itemSource.setUserUids(CollectionsKt.listOf(expandedThread.getActorId()));
            }
            // Without revisions the thread itself is the only row: no actor name, no restore
            // source, and it is marked as own.
            VersionListItem.VersionItem versionItem = new VersionListItem.VersionItem(threadId, null, expandedThread != null ? Long.valueOf(expandedThread.getCreatedTimeMs()) : null, null, true);
            items.add(versionItem);
        } else {
            // Ids are collected without filtering, so an actor with several revisions is listed
            // once per revision.
            List<String> actorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (ThreadVersion threadVersion : list) {
                actorIds.add(threadVersion.getActorId());
            }
            itemSource.setUserUids(actorIds);
            int index = 0;
            // With three revisions the rows come out as current header, revision 0, history
            // header, revision 1, revision 2.
            for (ThreadVersion threadVersion : list) {
                int nextIndex = index + 1;
                // Own revisions carry no name, so only other users are looked up; a user missing
                // from the cache gives a null name until the user subscription reports them and
                // refresh runs again.
                boolean isOwnVersion = Intrinsics.areEqual(threadVersion.getActorId(), getSession().getUserId());
                if (!isOwnVersion) {
                    User user = ModelCache.UserCache.instance.getById(threadVersion.getActorId());
                    actorName = user == null ? null : user.displayName();
                } else {
                    actorName = null;
                }
                items.add(new VersionListItem.VersionItem(threadVersion.getUid(), actorName, Long.valueOf(threadVersion.getCreatedAtMs()), threadVersion.getRestoredFromId(), isOwnVersion));
                // The first entry is the current version; the history header follows it.
                if (index == 0) {
                    items.add(new VersionListItem.VersionHeaderItem(R.string.thread_history));
                }
                index = nextIndex;
            }
        }
        setItems(items);
    }

    /**
     * True for the thread id itself and for the uid that CollectionsKt.firstOrNull yields from versions.
     * Because the match uses areEqual, a null versionId counts as selected whenever no uid is
     * found, for example while versions is null.
     */
    public final boolean isVersionSelected(String versionId) {
        ThreadVersion threadVersion;
        if (Intrinsics.areEqual(versionId, threadId)) {
            return true;
        }
        List<ThreadVersion> list = versions;
        String currentUid = null;
        if (!(list == null || (threadVersion = CollectionsKt.firstOrNull(list)) == null)) {
            currentUid = threadVersion.getUid();
        }
        if (Intrinsics.areEqual(currentUid, versionId)) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the first revision with a matching uid; null when versions hasn't
     * loaded or nothing matches.
     */
    public final ThreadVersion findVersion(String versionId) {
        List<ThreadVersion> list = versions;
        if (list == null) {
            return null;
        }
        for (ThreadVersion threadVersion : list) {
            if (Intrinsics.areEqual(threadVersion.getUid(), versionId)) {
                return threadVersion;
            }
        }
        return null;
    }

    @Override
    public void load() {
        super.load();
        // LOADING is set before the request; success ends in LOADED after the rows are rebuilt,
        // and any other result ends in NOT_LOADED with versions left as they were.
        setState(LoadState.LOADING);
        getThreadRepository().getContentRevisions(threadId).enqueue(new BaseResponseCallback<List<ThreadVersion>>() {
            @Override
            public void onResult(Result<List<ThreadVersion>> result) {
                if (result instanceof Result.Success) {
                    GalvaLixPresenter galvaLixPresenter = GalvaLixPresenter.this;
                    List list = (List) ((Result.Success) result).getValue();
                    // Reversing makes the last revision in the response index 0, the current row;
                    // a null body keeps versions null.
                    GalvaLixPresenter.assignVersions(galvaLixPresenter, list == null ? null : CollectionsKt.reversed(list));
                    GalvaLixPresenter.this.refresh();
                    GalvaLixPresenter.this.setState(LoadState.LOADED);
                    return;
                }
                GalvaLixPresenter.this.setState(LoadState.NOT_LOADED);
            }
        });
    }

    @Override
    public void releaseResources() {
        itemSource.getUpdates().removeObserver(this);
    }
}
