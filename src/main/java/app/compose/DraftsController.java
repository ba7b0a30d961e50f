/*
 * Shows saved drafts and pending content tasks as a swipe-refreshable list, and turns taps, long
 * presses and task progress into navigation, deletion, retries and snackbars. The list and its
 * load state come from a DraftsViewModel set in onContextAvailable. onCreateView then builds the
 * RecyclerView and adapter, and onViewCreated wires the observers, so those three steps must
 * happen in that order. Task updates from the ContentTaskManager show snackbars through a parent
 * controller that implements DraftsHost, and can store a thread id in pendingThreadId, which the
 * next list update consumes to scroll to that thread. Long presses open an actions sheet whose
 * choice comes back through onItemSelected.
 */
package app.compose;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.Result;
import app.api.StandardResponseCallback;
import app.contenttask.ContentTaskManager;
import app.core.OrgStore;
import app.decoration.DividerDecoration3;
import app.decoration.SpacingDecoration2;
import app.navigation.AppNavigator;
import app.navigation.BaseTabController;
import app.analytics.ScreenType;

import com.bluelinelabs.conductor.Controller;
import com.zentelor.android.data.models.ContentTask;
import com.zentelor.android.data.models.Status;
import com.zentelor.android.ui.recyclerview.EmptyStateAction;
import com.zentelor.android.ui.recyclerview.LoadState;
import com.zentelor.android.ui.widget.VerticalSwipeRefreshLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import pelvilor.ActionsSheetController;
import pelvilor.ListItem;

import draleza.EmptyStateAdapter;
import draleza.EmptyStateConfig;

import java.util.ArrayList;
import java.util.List;

public final class DraftsController extends BaseTabController implements ComposeHomeAdapter.ComposeHomeListener, ActionsSheetController.SheetHost {

    /**
     * Contract a parent controller must implement for this list to navigate or show snackbars;
     * each use checks getParentController with instanceof and does nothing when the parent does
     * not implement it.
     */
    public interface DraftsHost {
        void navigate(ComposerSource source);

        void showSnackBar(int text, CharSequence action, View.OnClickListener listener);

        public final class DefaultImpls {
            /**
             * Fills defaults from mask bits before delegating: bit 2 clears action and bit 4
             * clears listener, so the mask 6 used in this file sends resId with both null. A
             * non-null marker always throws instead.
             */
            public static void showSnackBar$default(DraftsHost $this, int resId, CharSequence action, View.OnClickListener listener, int mask, Object marker) {
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showSnackBar");
                } else {
                    if ((mask & 2) != 0) {
                        action = (CharSequence) null;
                    }

                    if ((mask & 4) != 0) {
                        listener = (View.OnClickListener) null;
                    }
                    $this.showSnackBar(resId, action, listener);
                }
            }
        }
    }

    /**
     * Built once in the constructor and handed to each adapter created in onCreateView; its action
     * opens the composer through openNewThread.
     */
    private final EmptyStateConfig emptyStateConfig;

    /**
     * Recreated in every onCreateView; the observers read this field, so they must not run before
     * the view exists.
     */
    private EmptyStateAdapter<DraftListItem2> adapter;

    private DraftsViewModel viewModel;
    // Thread to scroll to once the next list update arrives
    private String pendingThreadId;

    /**
     * Resolved on the first call to getDraftsService, then cached; SYNCHRONIZED mode makes that
     * first lookup happen once even if two threads ask at the same time.
     */
    private final Lazy draftsService$delegate;

    private final ContentTaskManager getDraftsService() {
        return (ContentTaskManager) this.draftsService$delegate.getValue();
    }

    private final Lazy threadsRepository$delegate;

    private final OrgStore getThreadsRepository() {
        return (OrgStore) this.threadsRepository$delegate.getValue();
    }

    public DraftsController(Bundle bundle) {
        super(bundle);
        // Both providers get this controller as the KoinComponent with no qualifier or parameters,
        // so each getter returns whatever the root scope yields for its type, looked up at most
        // once per controller.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.draftsService$delegate = LazyKt.lazy(mode, new DraftsServiceProvider(this, null, null));
        this.threadsRepository$delegate = LazyKt.lazy(mode, new ThreadsRepositoryProvider(this, null, null));
        EmptyStateAction startThreadAction = new EmptyStateAction(com.zentelor.android.R.string.start_a_thread, EmptyStateAction.Style.WHITE, Integer.valueOf(com.zentelor.android.R.drawable.ic_create), (v) -> {
            openNewThread(this, v);
        });
        this.emptyStateConfig = new EmptyStateConfig(com.zentelor.android.R.drawable.empty_state_create, null, startThreadAction);
    }

    /**
     * Must run after onContextAvailable has set viewModel, and after onCreateView has built adapter.
     * onViewCreated calls it in that order.
     */
    private final void observeViewModel() {
        // Clearing this owner's observers first keeps a second call, after the view is recreated,
        // from leaving two observers that would each submit the list.
        viewModel.getItems().removeObservers(this);
        viewModel.getStateData().removeObservers(this);
        viewModel.getItems().observe(this, (list) -> {
            // A null list is shown as empty, and a state not yet set counts as NOT_LOADED, so the
            // adapter always gets a non-null list and state.
            if (list == null) {
                list = CollectionsKt.emptyList();
            }

            LoadState loadState = (LoadState) viewModel.getStateData().getValue();
            if (loadState == null) {
                loadState = LoadState.NOT_LOADED;
            }

            adapter.submitList(list, loadState);
            // A thread id stored by a completed update is consumed on the very next list change
            // and cleared even when scrollToThread finds no match, so each stored id is tried only
            // once.
            String threadId = pendingThreadId;
            if (threadId != null) {
                scrollToThread(threadId);
            }

            pendingThreadId = null;
        });
        viewModel.getStateData().observe(this, (loadState) -> {
            // A missing state is treated like a load in progress; for FAILED the spinner is
            // stopped by showUnknownError rather than here.
            if (loadState == null) {
                setRefreshing(true);
            } else {
                switch (loadState) {
                    case NOT_LOADED:
                    case LOADING:
                        setRefreshing(true);
                        break;
                    case FAILED:
                        showUnknownError();
                        break;
                    case LOADED:
                        setRefreshing(false);
                }
            }
        });
        // Registered for this controller until onDestroyView removes it; every task update goes to
        // handleUpdate.
        this.getDraftsService().getTaskUpdates().addObserver(this, (update) -> {
            handleUpdate(update);
        });
        // A change on the org id stream only turns the spinner on; the state observer turns it off
        // again once LOADED or FAILED arrives.
        this.getThreadsRepository().getOrgIdUpdates().addObserver(this, (threadId) -> {
            setRefreshing(true);
        });
    }

    private final void showUnknownError() {
        // Does nothing once the view is gone, since the toast needs the view's context.
        View view = getView();
        if (view != null) {
            setRefreshing(false);
            Toast.makeText(view.getContext(), com.zentelor.android.R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Ignored while no view is attached. IN_PROGRESS and COMPLETE act at once, while ERROR and
     * NOT_STARTED are posted to the root view's queue and run later on its thread.
     */
    private final void handleUpdate(final ContentTaskManager.TaskUpdate update) {
        View root = getView();
        if (root != null) {
            switch (update.getTask().getStatus()) {
                case IN_PROGRESS:
                    ContentTask progressTask = update.getTask();
                    int progressRes;
                    if (progressTask instanceof ContentTask.DraftThread) {
                        progressRes = com.zentelor.android.R.string.saving_draft;
                    } else {
                        // Tasks that are neither drafts nor posts get no progress snackbar.
                        if (!(progressTask instanceof ContentTask.PostThread)) {
                            return;
                        }

                        progressRes = com.zentelor.android.R.string.posting_thread;
                    }

                    Controller progressParent = this.getParentController();
                    DraftsHost progressHost = progressParent instanceof DraftsHost ? (DraftsHost) progressParent : null;
                    if (progressHost != null) {
                        // Mask 6 leaves action and listener null, so this snackbar has no button.
                        DraftsHost.DefaultImpls.showSnackBar$default(progressHost, progressRes, null, null, 6, null);
                    }
                    break;
                case ERROR:
                    root.post(() -> {
                        onErrorUpdate(this, update);
                    });
                    break;
                case NOT_STARTED:
                    root.post(() -> {
                        onNotStartedUpdate(this, update);
                    });
                    break;
                case COMPLETE:
                    ContentTask completedTask = update.getTask();
                    int completedRes;
                    if (completedTask instanceof ContentTask.DraftThread) {
                        completedRes = com.zentelor.android.R.string.draft_saved;
                    } else {
                        // Any other task kind returns here, skipping both the snackbar and the
                        // refresh below.
                        if (!(completedTask instanceof ContentTask.PostThread)) {
                            return;
                        }

                        completedRes = com.zentelor.android.R.string.thread_posted;
                    }

                    View.OnClickListener listener = null;
                    String action = null;
                    // A posted thread with a known uid gets a View button that opens it. Otherwise
                    // the uid, which may be null, is stored so the list update that follows the
                    // refresh below can scroll to it.
                    if (update.getTask() instanceof ContentTask.PostThread && update.getUid() != null) {
                        action = root.getResources().getString(com.zentelor.android.R.string.view);
                        listener = (v) -> {
                            onThreadPosted(this, update, v);
                        };
                    } else {
                        pendingThreadId = update.getUid();
                    }

                    Controller completeParent = getParentController();
                    DraftsHost completeHost = completeParent instanceof DraftsHost ? (DraftsHost) completeParent : null;
                    if (completeHost != null) {
                        completeHost.showSnackBar(completedRes, action, listener);
                    }

                    // Runs on every completed draft or post, and the new list it brings fires the
                    // items observer that consumes pendingThreadId.
                    viewModel.refresh();
                    break;
                default:
                    break;
            }
        }
    }

    private final boolean scrollToThread(String threadId) {
        // Finds the id among the view model's drafts; -1 means absent and nothing is scheduled.
        // For example, index 3 schedules a smooth scroll to position 3 after 250 ms. The result is
        // true once the id is found, even if there was no view or list to scroll.
        int index = viewModel.indexOfDraft(threadId);
        if (index == -1) {
            return false;
        } else {
            View view = getView();
            if (view != null) {
                final RecyclerView recyclerView = (RecyclerView) view.findViewById(com.zentelor.android.R.id.recyclerView);
                if (recyclerView != null) {
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(index);
                    }, 250L);
                }
            }

            return true;
        }
    }

    private final void confirmDelete(DraftListItem2 item) {
        // Task items are deleted at once with no dialog; other items need confirmation, and the
        // delete runs only from the dialog's positive button.
        if (item instanceof DraftListItem2.TaskItem) {
            viewModel.deleteDraft((DraftListItem2.TaskItem) item);
        } else {
            View view = getView();
            if (view == null) {
                return;
            }

            final Context context = view.getContext();
            if (context == null) {
                return;
            }

            new AlertDialog.Builder(context)
                    .setTitle(com.zentelor.android.R.string.delete_draft_confirmation)
                    .setMessage(context.getString(com.zentelor.android.R.string.delete_draft_message))
                    .setPositiveButton(com.zentelor.android.R.string.delete, (dialog, which) -> {
                        deleteDraft(this, item, context, dialog, which);
                    })
                    .setNegativeButton(com.zentelor.android.R.string.cancel, (dialog, which) -> {
                    })
                    .show();
        }

    }

    @Override
    public void onItemSelected(ListItem item) {
        // Only DraftListItem entries from the sheet are handled, matched by title: delete goes to
        // confirmDelete, edit reuses the tap path in onItemClicked, and any other title is
        // ignored.
        DraftListItem menuItem = item instanceof DraftListItem ? (DraftListItem) item : null;
        if (menuItem != null) {
            int titleRes = menuItem.getTitleRes();
            if (titleRes != com.zentelor.android.R.string.delete_draft_action) {
                if (titleRes == com.zentelor.android.R.string.edit_draft_action) {
                    this.onItemClicked(menuItem.getDraftItem());
                }
            } else {
                this.confirmDelete(menuItem.getDraftItem());
            }
        }
    }

    @Override
    public ScreenType getScreenType() {
        return (ScreenType) null;
    }

    @Override
    protected void onContextAvailable(Context context) {
        super.onContextAvailable(context);
        // Sets viewModel, which later lifecycle steps and every observer read without a null
        // check, so this must run before onViewCreated.
        ViewModel created = this.getApplicationViewModelProvider().get(DraftsViewModel.class);
        viewModel = (DraftsViewModel) created;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
        View view = inflater.inflate(com.zentelor.android.R.layout.controller_list, container, false);
        // The compose adapter reports taps, long presses and load-more back to this controller,
        // and the wrapper shows emptyStateConfig when there is nothing to list.
        ComposeHomeAdapter delegate = new ComposeHomeAdapter(this);
        EmptyStateConfig emptyStateConfig = this.emptyStateConfig;
        this.adapter = new EmptyStateAdapter<>(delegate, emptyStateConfig);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(com.zentelor.android.R.id.recyclerView);
        Context recyclerContext = recyclerView.getContext();
        recyclerView.setLayoutManager((new LinearLayoutManager(recyclerContext)));
        recyclerView.setAdapter(this.adapter);
        // Spacing and dividers are added once per inflated view; each call builds a new
        // RecyclerView, so decorations never stack.
        int cellSpacing = view.getResources().getDimensionPixelOffset(com.zentelor.android.R.dimen.cell_outer_spacing);
        recyclerView.addItemDecoration((new SpacingDecoration2(cellSpacing)));
        Context viewContext = view.getContext();
        recyclerView.addItemDecoration((new DividerDecoration3(viewContext)));
        ((VerticalSwipeRefreshLayout) view.findViewById(com.zentelor.android.R.id.swipeRefreshLayout)).setOnRefreshListener(() -> {
            onRefresh(this);
        });
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        this.observeViewModel();
    }

    @Override
    protected void onActivityResumed(android.app.Activity activity) {
        super.onActivityResumed(activity);
        // Drafts saved or deleted while the screen was paused came while the socket was closed.
        viewModel.refreshIfLoaded();
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        // Stops task updates from reaching handleUpdate once the view is gone.
        this.getDraftsService().getTaskUpdates().removeObserver(this);
    }

    private final void setRefreshing(boolean refreshing) {
        // Does nothing when the controller has no view or the layout has no swipe view.
        View view = getView();
        VerticalSwipeRefreshLayout refreshLayout;
        if (view == null) {
            refreshLayout = null;
        } else {
            refreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(com.zentelor.android.R.id.swipeRefreshLayout);
        }

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) refreshLayout;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(refreshing);
        }

    }

    @Override
    public void onLoadMore() {
        // Forwards the listener's load-more request to the view model.
        viewModel.loadMore();
    }

    @Override
    public void onItemClicked(DraftListItem2 item) {
        // Plain drafts open the composer through the parent host, labelled drafts open their
        // thread only when it has a thread id, and tasks that are NOT_STARTED or ERROR are added
        // to the task manager again; any other item does nothing.
        if (item instanceof DraftListItem2.DraftItem) {
            Controller parent = getParentController();
            DraftsHost host = parent instanceof DraftsHost ? (DraftsHost) parent : null;
            if (host != null) {
                host.navigate(ComposerSource.SourceFactory.fromDraft(((DraftListItem2.DraftItem) item).getDraft()));
            }

        } else if (item instanceof DraftListItem2.DraftWithLabel) {
            AppNavigator coordinator = this.getCoordinator();
            if (((DraftListItem2.DraftWithLabel) item).getDraft().getThreadId() != null && coordinator != null) {
                coordinator.openThread(((DraftListItem2.DraftWithLabel) item).getDraft().getThreadId(), ((DraftListItem2.DraftWithLabel) item).getDraft().getUid());
            }

        } else {
            if (item instanceof DraftListItem2.TaskItem && (((DraftListItem2.TaskItem) item).getStatus() == Status.NOT_STARTED || ((DraftListItem2.TaskItem) item).getStatus() == Status.ERROR)) {
                getDraftsService().addTask(((DraftListItem2.TaskItem) item).getTask());
            }

        }
    }

    @Override
    public boolean onItemLongClicked(DraftListItem2 item) {
        // Returns false, with no sheet, when there is no view context or the item has no actions;
        // true means the actions sheet was shown.
        Context context = null;
        View view = getView();
        if (view != null) {
            context = view.getContext();
        }

        if (context == null) {
            return false;
        } else {
            List menuItems = (List) null;
            // Drafts of either kind offer edit and delete; a task offers only delete, and only
            // while it is NOT_STARTED or ERROR.
            if (item instanceof DraftListItem2.DraftItem ? true : item instanceof DraftListItem2.DraftWithLabel) {
                menuItems = (List) CollectionsKt.listOf(new DraftListItem(com.zentelor.android.R.string.edit_draft_action, com.zentelor.android.R.drawable.ic_edit, item), new DraftListItem(com.zentelor.android.R.string.delete_draft_action, com.zentelor.android.R.drawable.ic_trash, item));
            } else if (item instanceof DraftListItem2.TaskItem && (((DraftListItem2.TaskItem) item).getStatus() == Status.NOT_STARTED || ((DraftListItem2.TaskItem) item).getStatus() == Status.ERROR)) {
                menuItems = (List) CollectionsKt.listOf(new DraftListItem(com.zentelor.android.R.string.delete_draft_action, com.zentelor.android.R.drawable.ic_trash, item));
            }

            if (menuItems == null) {
                return false;
            } else {
                // The sheet sends the chosen entry back to onItemSelected, since this controller
                // is its SheetHost.
                ActionsSheetController.Companion.show(context, new ArrayList(menuItems), this);
                return true;
            }
        }
    }

    private static final void deleteDraft(DraftsController this$0, DraftListItem2 item, final Context context, DialogInterface dialog, int which) {
        // Deletes by item id; the context captured in confirmDelete is used for the error toast,
        // since the callback has no view of its own.
        this$0.viewModel.deleteSavedDraft(item.getItemId(), new StandardResponseCallback() {
            @Override
            public void onResult(Result<Unit> result) {
                // Any result other than Success shows the generic error. Success gives no
                // feedback here.
                if (!(result instanceof Result.Success)) {
                    Toast.makeText(context, com.zentelor.android.R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private static final void onThreadPosted(DraftsController this$0, ContentTaskManager.TaskUpdate update, View it) {
        AppNavigator coordinator = this$0.getCoordinator();
        if (coordinator != null) {
            // Opens the posted thread by the update's uid, passing null and 2 for the other
            // arguments.
            AppNavigator.openThread$default(coordinator, update.getUid(), null, 2, null);
        }

    }

    private static final void onErrorUpdate(DraftsController this$0, ContentTaskManager.TaskUpdate update) {
        Controller parent = this$0.getParentController();
        DraftsHost host = parent instanceof DraftsHost ? (DraftsHost) parent : null;
        if (host != null) {
            // Shows the generic error with no button, then scrolls to the failed task's entry if
            // the drafts list holds its uid.
            DraftsHost.DefaultImpls.showSnackBar$default(host, com.zentelor.android.R.string.unknown_error, null, null, 6, null);
        }

        this$0.scrollToThread(update.getTask().getUid());
    }

    private static final void onNotStartedUpdate(DraftsController this$0, ContentTaskManager.TaskUpdate update) {
        // A task that has not started only brings its entry into view, with no snackbar.
        this$0.scrollToThread(update.getTask().getUid());
    }

    private static final void openNewThread(DraftsController this$0, View it) {
        Controller parent = this$0.getParentController();
        final DraftsHost host = parent instanceof DraftsHost ? (DraftsHost) parent : null;
        // Reached from the empty state's start-a-thread button; does nothing when the parent is
        // not a DraftsHost.
        if (host != null) {
            host.navigate(new ComposerSource.ContentReference(null, null));
        }

    }

    private static final void onRefresh(DraftsController this$0) {
        // Pull-to-refresh reloads through the view model; the spinner stops when the state
        // observer sees LOADED or FAILED.
        this$0.viewModel.refresh();
    }

}
