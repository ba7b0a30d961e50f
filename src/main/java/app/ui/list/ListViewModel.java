package app.ui.list;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q_2;
import androidx.lifecycle.y_2;

import app.api.SocketManager;
import com.zentelor.android.ui.recyclerview.LoadState;
import hd.Lazy;
import hd.LazyKt;
import ih.Koin;
import java.util.List;
import jh.KoinComponent;
import kotlin.LazyThreadSafetyMode;
import draleza.DiffableItem;
import td.Function0;
import util.core.Intrinsics;
import util.core.Reflection;

/**
 * Base for list screens. Loading starts lazily the first time getItems is called, and subclasses
 * supply fetchItems, refresh and releaseResources.
 */
public abstract class ListViewModel<T extends DiffableItem> extends y_2 implements KoinComponent {

    private final q_2<List<T>> listData = new q_2<>();
    private final q_2<LoadState> stateData = new q_2<>();

    // Resolved lazily from the root Koin scope on first use.
    private final Lazy<SocketManager> repositoryLazy = LazyKt.a(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<SocketManager>() {

        @Override
        public final SocketManager invoke() {
            return getKoin().d().i().g(Reflection.b(SocketManager.class), null, null);
        }
    });

    public ListViewModel() {
        // Starting at NOT_LOADED lets the first getItems call trigger the initial load.
        setState(LoadState.NOT_LOADED);
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.a(this);
    }

    @Override
    protected void u() {
        super.u();

        // Subclasses free their own resources here, after the superclass call.
        releaseResources();
    }

    protected final q_2<List<T>> getItemsData() {
        return listData;
    }

    public final q_2<LoadState> getStateData() {
        return stateData;
    }

    public final LiveData<List<T>> getItems() {

        // Only the NOT_LOADED state starts a load, so later callers get the same holder without
        // refetching.
        if (stateData.d() == LoadState.NOT_LOADED) {
            setState(LoadState.LOADING);
            load();
        }

        return listData;
    }

    private SocketManager getRepository() {
        return (SocketManager) this.repositoryLazy.getValue();
    }

    public final void setItems(List<? extends T> items) {
        Intrinsics.f(items, "items");
        listData.l((List<T>) items);
    }

    public final void setState(LoadState state) {
        Intrinsics.f(state, "state");
        stateData.l(state);
    }

    public abstract void fetchItems();

    public void load() {
        fetchItems();
    }

    /**
     * Calling this throws unless a subclass overrides it.
     */
    public void loadMore() {
        throw new IllegalStateException("load more not implemented");
    }

    public void reload() {

        // The state is set to LOADING before loading, whatever the current state.
        setState(LoadState.LOADING);
        load();
    }

    public abstract void refresh();

    public abstract void releaseResources();

    public final void refreshIfLoaded() {
        LoadState state = stateData.d();
        // Reloads only when already LOADED and the socket reports it is not connected. Any other
        // state does nothing.
        if (state == LoadState.LOADED) {
            SocketManager repository = getRepository();
            if (!repository.isConnected()) {
                reload();
            }
        }
    }

    public final LoadState currentState() {
        LoadState state = stateData.d();
        // A null state is reported as NOT_LOADED.
        if (state == null) {
            state = LoadState.NOT_LOADED;
        }
        return state;
    }
}
