/*
 * Caches the current user and publishes each new value to observers. The cache is filled from two
 * sources, each update on the registry's viewer stream and the reply to fetchViewer, and both go
 * through storeViewer. getViewer returns the cached value. When the cache is empty, it starts a
 * fetch and still returns null for that call. clearViewer empties the cache without notifying, so
 * the next getViewer refetches.
 */
package app.cache;

import com.zentelor.android.data.models.User;

import app.api.BaseResponseCallback;
import app.api.DataStreamRegistry;
import app.api.Result;
import app.api.ThreadsAPI;
import app.core.WeakObserverList;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class ViewerRepository implements KoinComponent {
    private final Lazy apiLazy;
    /**
     * Carries the User itself to observers, unlike the Unit-typed lists in the other stores.
     */
    private final WeakObserverList<User> updates;
    private User viewer;

    public ViewerRepository(DataStreamRegistry dataStreams) {
        Intrinsics.checkNotNullParameter(dataStreams, "dataStreams");
        this.updates = new WeakObserverList<>();
        this.apiLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<ThreadsAPI>() {
            @Override
            public final ThreadsAPI invoke() {
                Koin koin = getKoin();
                Qualifier qualifier = null;
                Function0 parameters = null;
                return (ThreadsAPI) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, parameters);
            }
        });
        // The registry is used only to subscribe here and is not kept. This repository is
        // registered as the observer's owner.
        dataStreams.getViewerStream().getOnUpdate().addObserver(this, user -> onViewerUpdated(this, user));
    }

    private static void onViewerUpdated(ViewerRepository store, User viewer) {
        Intrinsics.checkNotNullParameter(store, "this$0");
        // Throws if the stream delivers a null user, so nulls never reach the cache.
        Intrinsics.checkNotNullExpressionValue(viewer, "viewer");
        store.storeViewer(viewer);
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI) this.apiLazy.getValue();
    }

    private final void storeViewer(User viewer) {
        this.viewer = viewer;
        // The field is set before notifying, so an observer that reads getViewer gets the new
        // user.
        this.updates.postNotify(viewer);
    }

    public final void clearViewer() {
        this.viewer = null;
    }

    public final WeakObserverList<User> getUpdates() {
        return this.updates;
    }

    public final void fetchViewer() {
        getApi().getViewer().enqueue(new BaseResponseCallback<User>() {
            @Override
            public void onResult(Result<User> result) {
                Intrinsics.checkNotNullParameter(result, "result");
                if (result instanceof Result.Success) {
                    Result.Success<User> viewerResult = (Result.Success) result;
                    // A null success value and any failure are ignored, and the cache stays as it
                    // was.
                    if (viewerResult.getValue() != null) {
                        ViewerRepository.this.storeViewer(viewerResult.getValue());
                    }
                }
            }
        });
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final User getViewer() {
        // Every call made while the cache is empty starts another request, since no in-flight
        // request is tracked.
        if (this.viewer == null) {
            fetchViewer();
        }
        return this.viewer;
    }

    // First letters of the viewer's first and last name; a missing letter is left out.
    public final String getDisplayInitials() {
        User viewer = this.viewer;
        if (viewer == null) {
            // Unlike getViewer, this does not start a fetch when no viewer is cached.
            return "";
        }
        Intrinsics.checkNotNull(viewer);
        Character firstInitial = StringsKt.firstOrNull(viewer.getFirstName());
        // An empty name yields no initial; for example, first "Ada" and last "" give "A".
        Object first = firstInitial == null ? "" : firstInitial;
        User currentViewer = this.viewer;
        Intrinsics.checkNotNull(currentViewer);
        Character lastInitial = StringsKt.firstOrNull(currentViewer.getLastName());
        Object last = lastInitial != null ? lastInitial : "";
        // Concatenates the Character or "" objects. For example, "Ada" and "Byron" give "AB".
        return "" + first + last;
    }
}
