/*
 * Builds the list shown for thread drafts: unfinished thread-posting tasks first, then saved
 * drafts of the active organisation, then a load-more row when more pages exist. The constructor
 * only registers observers. load requests a page of drafts from the API and hands the result to
 * updateDrafts, which rebuilds the thread subscriptions and calls refresh. Created, deleted and
 * updated draft streams edit the shared drafts list in place before refreshing. A change of
 * organisation clears the cursor and reloads, so the next response replaces the list.
 */
package app.compose;

import app.api.BaseResponseCallback;
import app.api.DataStreamRegistry;
import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.contenttask.ContentTaskManager;
import app.core.OrgStore;
import app.core.TimeFormatKt;
import app.ui.list.CacheSubscriptions;
import app.ui.list.PagedListViewModel;

import com.zentelor.android.data.models.ContentDraft;
import com.zentelor.android.data.models.ContentTask;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.DraftResponse;
import com.zentelor.android.data.models.DraftWasDeleted;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.Status;
import com.zentelor.android.ui.recyclerview.LoadState;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Intrinsics;

/**
 * The cursor, page size, hasMore flag, load state and published items used below all come from the
 * PagedListViewModel base.
 */
public final class DraftsViewModel extends PagedListViewModel<DraftListItem2> {
    /**
     * Each service is resolved from Koin on first access. The synchronized mode yields one
     * instance even if two threads touch it first at the same time.
     */
    private final Lazy<ThreadsAPI> api =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ApiProvider(this, null, null));
    private final Lazy<ContentTaskManager> draftStore =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new DraftStoreProvider(this, null, null));
    private final Lazy<DataStreamRegistry> contentSources =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ContentSourcesProvider(this, null, null));
    private final Lazy<OrgStore> session =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SessionProvider(this, null, null));
    /**
     * Holds every loaded draft, whatever its organisation; refresh filters by the active org.
     * Stream inserts go to the front, while pages from the API are appended in response order.
     */
    private final List<ContentDraft> drafts = new ArrayList<>();

    /**
     * Follows the thread and organisation caches for the thread ids of the held drafts, so a cache
     * change re-runs refresh and updates labels.
     */
    private final CacheSubscriptions threadSubscriptions =
            new CacheSubscriptions(ModelCache.ThreadCache.INSTANCE, ModelCache.OrgCache.INSTANCE);

    public DraftsViewModel() {
        super();
        // This wires the observers only; no page is requested here.
        fetchItems();
    }

    /**
     * When replace is true (first page), the old drafts are dropped; otherwise the page is
     * appended. The subscription id list is rebuilt from all held drafts, skipping null thread ids
     * and keeping duplicates. For example, ids "a", null and "a" give ["a", "a"].
     */
    private void updateDrafts(List<ContentDraft> value, boolean replace) {
        if (replace) {
            drafts.clear();
        }
        drafts.addAll(value);
        Collection<String> threadIds = new ArrayList<>();
        for (ContentDraft draft : drafts) {
            String threadId = draft.getThreadId();
            if (threadId != null) {
                threadIds.add(threadId);
            }
        }
        threadSubscriptions.setThreadUids(threadIds);
        refresh();
    }

    /**
     * The first draft whose uid equals the given one is removed. If none matches, nothing changes
     * and no refresh runs.
     */
    private void removeDraft(String uid) {
        Integer index = null;
        int position = 0;
        for (ContentDraft draft : drafts) {
            if (Intrinsics.areEqual(draft.getUid(), uid)) {
                index = position;
                break;
            }
            position++;
        }
        if (index != null) {
            // The cast picks List.remove(int index) instead of remove(Object).
            drafts.remove((int) index);
            refresh();
        }
    }

    /**
     * Any existing draft with the same uid is removed, then the value is inserted at the front. An
     * edited draft therefore moves to the top, and an unknown uid is simply added.
     */
    private void upsertDraft(ContentDraft value) {
        Integer index = null;
        int position = 0;
        for (ContentDraft draft : drafts) {
            if (Intrinsics.areEqual(draft.getUid(), value.getUid())) {
                index = position;
                break;
            }
            position++;
        }
        if (index != null) drafts.remove((int) index);
        drafts.add(0, value);
        refresh();
    }

    @Override
    public void fetchItems() {
        // Task changes only trigger a rebuild; refresh reads the tasks straight from the
        // ContentTask store.
        draftStore.getValue().getTaskUpdates().addObserver(this, update -> refresh());
        contentSources.getValue().getDraftCreatedStream().getOnUpdate().addObserver(this, it -> {
            // A created draft is prepended without checking for an existing draft with the same
            // uid.
            drafts.add(0, it);
            refresh();
        });
        contentSources.getValue().getDraftDeletedStream().getOnUpdate().addObserver(this, it -> {
            removeDraft(it.getContentID());
        });
        contentSources.getValue().getDraftUpdatedStream().getOnUpdate().addObserver(this, it -> {
            upsertDraft(it);
        });
        threadSubscriptions.getUpdates().addObserver(this, event -> refresh());
        session.getValue().getOrgIdUpdates().addObserver(this, orgId -> {
            // With the cursor cleared, load treats the request as a first page and replaces the
            // drafts instead of appending.
            setNextCursor(null);
            load();
        });
    }

    @Override
    public void refresh() {
        // The result is assembled in a fixed order: task rows, then draft rows, then an optional
        // footer.
        List<DraftListItem2> result = new ArrayList<>();

        Iterable<ContentTask> tasks = ContentTask.Companion.getStore().getAllModels();
        List<ContentTask> activeTasks = new ArrayList<>();

        for (ContentTask task : tasks) {
            // Only thread tasks that are not complete appear; finished tasks and other content
            // types are left out.
            if (task.getStatus() != Status.COMPLETE && task.getContentType() == ContentType.THREAD) {
                activeTasks.add(task);
            }
        }

        List<DraftListItem2> taskItems = new ArrayList<>();

        for (ContentTask task : activeTasks) {
            DraftListItem2.TaskItem item;
            // PostThread and DraftThread differ only in the fifth argument, which is false and
            // true respectively. Any other task subtype yields no row.
            if (task instanceof ContentTask.PostThread) {
                item = new DraftListItem2.TaskItem(task.getUid(), null,
                        ((ContentTask.PostThread) task).getTitle(), task.getStatus(), false, task);
            } else if (task instanceof ContentTask.DraftThread) {
                item = new DraftListItem2.TaskItem(task.getUid(), null,
                        ((ContentTask.DraftThread) task).getTitle(), task.getStatus(), true, task);
            } else {
                item = null;
            }
            if (item != null) {
                taskItems.add(item);
            }
        }
        result.addAll(taskItems);

        // Only drafts of the active organisation are listed
        List<ContentDraft> orgDrafts = new ArrayList<>();

        for (ContentDraft draft : drafts) {
            // areEqual is null-safe. When there is no active org id, only drafts whose org id is
            // also null match.
            if (Intrinsics.areEqual(draft.getOrgId(), session.getValue().getActiveOrgId())) {
                orgDrafts.add(draft);
            }
        }

        List<DraftListItem2> draftItems = new ArrayList<>();

        for (ContentDraft draft : orgDrafts) {
            DraftListItem2 item;
            // THREAD drafts get a plain row. COMMENT and REPLY drafts are labelled with the cached
            // thread title, which is null when the draft has no thread id or the thread is not
            // cached. Any other type is dropped.
            switch (draft.getContentType()) {
                case THREAD:
                    item = new DraftListItem2.DraftItem(draft);
                    break;
                case COMMENT:
                case REPLY: {
                    ExpandedThread thread;
                    if (draft.getThreadId() != null) {
                        thread = ModelCache.ThreadCache.INSTANCE.getById(draft.getThreadId());
                    } else {
                        thread = null;
                    }
                    item = new DraftListItem2.DraftWithLabel(draft,
                            thread != null ? thread.getTitle() : null);
                    break;
                }
                default:
                    item = null;
                    break;
            }

            if (item != null) {
                draftItems.add(item);
            }
        }

        result.addAll(draftItems);

        // The footer row is added only while the last response reported more pages.
        if (isHasMore()) {
            result.add(new DraftListItem2.LoadMoreItem());
        }

        setItems(result);
    }

    /**
     * Only the delete request is sent here; the local list is not touched, and the callback
     * receives the outcome.
     */
    public final void deleteSavedDraft(String draftId, StandardResponseCallback callback) {
        Intrinsics.checkNotNullParameter(draftId, "draftId");
        Intrinsics.checkNotNullParameter(callback, "callback");
        api.getValue().deleteContent(draftId).enqueue(callback);
    }

    /**
     * Returns the position in the published list, which counts task rows and the footer, not just
     * drafts. Returns -1 when nothing is published yet or no item id matches.
     */
    public final int indexOfDraft(String id) {
        Intrinsics.checkNotNullParameter(id, "id");

        List<DraftListItem2> items = getItemsData().getValue();
        if (items == null) {
            return -1;
        }

        int index = 0;
        for (DraftListItem2 it : items) {
            if (Intrinsics.areEqual(it.getItemId(), id)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    @Override
    public void load() {
        setState(LoadState.LOADING);
        Long cursor = getNextCursor();
        String timestamp = cursor != null ? TimeFormatKt.formatIsoTimestamp(cursor.longValue()) : "";
        // A missing cursor marks a first-page request; its response replaces the held drafts.
        boolean offset = cursor == null;
        int size = getPageSize();
        if (offset) {
            // On a first page the request grows to cover every draft held. With a page size of 20
            // and 35 drafts held, 35 are requested, so the replacement does not shrink the list.
            size = Math.max(size, drafts.size());
        }
        String orgId = session.getValue().getActiveOrgId();

        // The last argument is true exactly when there is no active org id.
        api.getValue().getNMostRecentDrafts(size, null, timestamp,
                orgId,
                orgId == null)
                .enqueue(new BaseResponseCallback<DraftResponse>() {
                    @Override
                    public void onResult(Result<DraftResponse> result) {
                        Intrinsics.checkNotNullParameter(result, "result");
                        if (result instanceof Result.Success) {
                            setState(LoadState.LOADED);
                            DraftResponse value = (DraftResponse) ((Result.Success) result)
                                    .getValue();
                            if (value != null) {
                                DraftResponse it = value;
                                // The cursor moves only when the response carries an oldest
                                // timestamp; otherwise the next load reuses the previous cursor.
                                if (it.getOldestTimestamp() != null) {
                                    setNextCursor(TimeFormatKt
                                            .parseIsoTimestamp(it.getOldestTimestamp()));
                                }
                                setHasMore(it.getHasMore());
                                // A null drafts field counts as an empty page. The offset flag
                                // decides replace versus append.
                                updateDrafts(it.getDrafts() != null ?
                                        it.getDrafts() : CollectionsKt.emptyList(), offset);
                            }
                        } else if (result instanceof Result.Error ||
                                result instanceof Result.Failure) {
                            // On a first page, the empty update clears all held drafts. On later
                            // pages it only rebuilds the list. A success with a null body sets
                            // LOADED and changes nothing else.
                            setState(LoadState.FAILED);
                            updateDrafts(CollectionsKt.emptyList(), offset);
                        }
                    }
                });
    }

    public final void deleteDraft(DraftListItem2.TaskItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The task is cancelled through the manager, and the list is rebuilt at once rather than
        // waiting for a task update.
        draftStore.getValue().cancelTask(item.getTask());
        refresh();
    }

    @Override public void releaseResources() {
        // Only the task-updates observer is removed here.
        draftStore.getValue().getTaskUpdates().removeObserver(this);
    }
}
