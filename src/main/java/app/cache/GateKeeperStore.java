/*
 * Fetches one GateKeeper record from the server and answers, for each Gate, whether the matching
 * Boolean field on that record is TRUE. Callers call ensureLoaded, then listen on getUpdates. The
 * updates list fires after every fetch result, whether it succeeded or failed, and also on each
 * ensureLoaded call made after a fetch has started. isGateEnabled reads only the cached record. It
 * returns false for every gate until a fetch has succeeded, so it is safe to call before, during
 * or after loading.
 */
package app.cache;

import com.zentelor.android.data.models.GateKeeper;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.core.ObserverExtensionsKt;
import app.core.WeakObserverList;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class GateKeeperStore implements KoinComponent {
    /**
     * Resolved from the Koin root scope on the first getApi call. SYNCHRONIZED mode makes
     * concurrent first calls resolve ThreadsAPI only once.
     */
    private final Lazy apiLazy;
    private GateKeeper gateKeeper;
    /**
     * Starts as NOT_LOADED and goes back to NOT_LOADED after a failed fetch. It is LOADING while a
     * request is in flight and LOADED after success. ensureLoaded fetches only from NOT_LOADED, so
     * a failure allows a retry while success is never refetched.
     */
    private LoadState loadState;
    private final WeakObserverList<Unit> updates;

    public GateKeeperStore() {
        Lazy lazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<ThreadsAPI>() {
            @Override
            public final ThreadsAPI invoke() {
                Koin koin = getKoin();
                Qualifier qualifier = null;
                Function0 parameters = null;
                return (ThreadsAPI) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, parameters);
            }
        });
        this.apiLazy = lazy;
        this.updates = new WeakObserverList<>();
        this.loadState = LoadState.NOT_LOADED;
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI) this.apiLazy.getValue();
    }

    private final void load() {
        // Set before enqueueing, so an ensureLoaded call during the request only posts a
        // notification and does not start a second request.
        this.loadState = LoadState.LOADING;
        getApi().getMyGateKeepers().enqueue(new BaseResponseCallback<GateKeeper>() {
            @Override
            public void onResult(Result<GateKeeper> result) {
                Intrinsics.checkNotNullParameter(result, "result");
                // On success, the record is stored before observers are notified, so observers
                // that call isGateEnabled see the new values.
                if (result instanceof Result.Success) {
                    GateKeeperStore.this.loadState = LoadState.LOADED;
                    GateKeeperStore.this.gateKeeper = (GateKeeper) ((Result.Success) result).getValue();
                    ObserverExtensionsKt.notifyObservers(GateKeeperStore.this.getUpdates());
                } else {
                    // On failure, the previous record is kept (null if none was ever loaded) and
                    // the state is reset. Observers are still notified so they stop waiting.
                    GateKeeperStore.this.loadState = LoadState.NOT_LOADED;
                    ObserverExtensionsKt.notifyObservers(GateKeeperStore.this.getUpdates());
                }
            }
        });
    }

    public final WeakObserverList<Unit> getUpdates() {
        return this.updates;
    }

    /**
     * Each gate reads one Boolean field. THREAD_HISTORY reads getGalvaLix. A null record, or a
     * field that is null or false, gives false; for example, a record with threadsTwo = null
     * reports THREADS_TWO as disabled.
     */
    public final boolean isGateEnabled(Gate gate) {
        boolean z = false;
        Intrinsics.checkNotNullParameter(gate, "gate");
        switch (gate) {
            case ENGINEERING_SCREEN:
                GateKeeper gateKeeper = this.gateKeeper;
                return gateKeeper != null ? Intrinsics.areEqual(gateKeeper.getEngineeringScreen(), Boolean.TRUE) : false;
            case SHOW_ORG_LOGO_IN_AUDIENCE_PICKER:
                GateKeeper gateKeeper2 = this.gateKeeper;
                return gateKeeper2 != null ? Intrinsics.areEqual(gateKeeper2.getShowOrgLogoInAudiencePicker(), Boolean.TRUE) : false;
            case THREAD_HISTORY:
                GateKeeper gateKeeper3 = this.gateKeeper;
                return gateKeeper3 != null ? Intrinsics.areEqual(gateKeeper3.getGalvaLix(), Boolean.TRUE) : false;
            case LINK_AUTOCOMPLETE:
                GateKeeper gateKeeper4 = this.gateKeeper;
                return gateKeeper4 != null ? Intrinsics.areEqual(gateKeeper4.getLinkAutocomplete(), Boolean.TRUE) : false;
            case THREADS_TWO:
                GateKeeper gateKeeper5 = this.gateKeeper;
                if (gateKeeper5 != null) {
                    z = Intrinsics.areEqual(gateKeeper5.getThreadsTwo(), Boolean.TRUE);
                }
                return z;
            default:
                return false;
        }
    }

    /**
     * While LOADING, observers get this posted notification now and another one when the reply
     * arrives. While LOADED, they get only this one, with no new data.
     */
    public final void ensureLoaded() {
        if (this.loadState == LoadState.NOT_LOADED) {
            load();
        } else {
            ObserverExtensionsKt.postNotify(this.updates);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Each constant is handled by its own case in isGateEnabled; the default branch returns false.
     */
    public enum Gate {
        ENGINEERING_SCREEN,
        SHOW_ORG_LOGO_IN_AUDIENCE_PICKER,
        THREAD_HISTORY,
        LINK_AUTOCOMPLETE,
        THREADS_TWO
    }

    /**
     * Drives ensureLoaded: only NOT_LOADED triggers a request.
     */
    public enum LoadState {
        NOT_LOADED,
        LOADING,
        LOADED
    }
}
