/*
 * Base view model for a list screen, keeping the items and a LoadState in LiveData. Loading starts
 * lazily: the first getItems call while the state is NOT_LOADED switches it to LOADING and runs
 * load, which calls the subclass's fetchItems. Subclasses then report results through setItems and
 * setState. refreshIfLoaded reloads a loaded list when the socket manager reports no connection.
 * onCleared passes cleanup to releaseResources.
 */
package app.ui.list;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.SocketManager;
import com.zentelor.android.ui.recyclerview.LoadState;
import kotlin.Lazy;
import kotlin.LazyKt;
import org.koin.core.Koin;
import java.util.List;
import org.koin.core.component.KoinComponent;
import kotlin.LazyThreadSafetyMode;
import draleza.DiffableItem;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class ListViewModel<T extends DiffableItem> extends ViewModel implements KoinComponent {

    private final MutableLiveData<List<T>> listData = new MutableLiveData<>();
    private final MutableLiveData<LoadState> stateData = new MutableLiveData<>();

    // Resolved lazily from the root Koin scope on first use.
    private final Lazy<SocketManager> repositoryLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<SocketManager>() {

        @Override
        public final SocketManager invoke() {
            return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SocketManager.class), null, null);
        }
    });

    public ListViewModel() {
        // Without this initial value the state would start as null, and getItems would never begin
        // the first load, because it compares the state against NOT_LOADED.
        setState(LoadState.NOT_LOADED);
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Runs after the base cleanup, so subclasses free what they hold in releaseResources.
        releaseResources();
    }

    protected final MutableLiveData<List<T>> getItemsData() {
        return listData;
    }

    public final MutableLiveData<LoadState> getStateData() {
        return stateData;
    }

    /**
     * The state becomes LOADING before load runs, so later calls made while loading do not fetch
     * again; they just return the same LiveData.
     */
    public final LiveData<List<T>> getItems() {

        if (stateData.getValue() == LoadState.NOT_LOADED) {
            setState(LoadState.LOADING);
            load();
        }

        return listData;
    }

    private SocketManager getRepository() {
        return (SocketManager) this.repositoryLazy.getValue();
    }

    public final void setItems(List<? extends T> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // The cast is unchecked, and the list is stored as given.
        listData.setValue((List<T>) items);
    }

    public final void setState(LoadState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        stateData.setValue(state);
    }

    public abstract void fetchItems();

    /**
     * getItems and reload both go through this overridable hook, and so does loadMore in
     * PagedListViewModel.
     */
    public void load() {
        fetchItems();
    }

    /**
     * Lists without paging reject loadMore; PagedListViewModel overrides it.
     */
    public void loadMore() {
        throw new IllegalStateException("load more not implemented");
    }

    public void reload() {

        // Unlike getItems, this reloads whatever the current state is.
        setState(LoadState.LOADING);
        load();
    }

    public abstract void refresh();

    public abstract void releaseResources();

    /**
     * Acts only when the state is LOADED and the socket manager is not connected. This is the one
     * place the lazy SocketManager gets resolved.
     */
    public final void refreshIfLoaded() {
        LoadState state = stateData.getValue();
        if (state == LoadState.LOADED) {
            SocketManager repository = getRepository();
            if (!repository.isConnected()) {
                reload();
            }
        }
    }

    /**
     * A null state value is reported as NOT_LOADED.
     */
    public final LoadState currentState() {
        LoadState state = stateData.getValue();
        if (state == null) {
            state = LoadState.NOT_LOADED;
        }
        return state;
    }
}
