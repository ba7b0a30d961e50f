/*
 * Fetches the default thread templates as a map keyed by string and notifies observers when a
 * fetch succeeds. A fetch is started at construction and again by any getPrioritizedTemplates call
 * made while no map is held. A failed fetch leaves the map null and notifies no one, so the next
 * getPrioritizedTemplates call retries. No load state is tracked, so calls made while a request is
 * pending each start another request.
 */
package app.cache;

import com.zentelor.android.data.models.DefaultThreadTemplate;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.core.ObserverExtensionsKt;
import app.core.WeakObserverList;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ThreadTemplateStore implements KoinComponent {
    private final Lazy apiLazy;
    /**
     * Null until the first successful reply. Each later success replaces the map as a whole.
     */
    private Map<String, DefaultThreadTemplate> templates;
    private final WeakObserverList<Unit> updates;

    public ThreadTemplateStore() {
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
        // Because loading starts in the constructor, ThreadsAPI is resolved from Koin as soon as
        // the store is built.
        loadTemplates();
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI) this.apiLazy.getValue();
    }

    private final void loadTemplates() {
        getApi().getDefaultTemplates().enqueue(new BaseResponseCallback() {
            @Override
            public void onResult(Result result) {
                Intrinsics.checkNotNullParameter(result, "result");
                if (result instanceof Result.Success) {
                    // Observers are notified only on success. Failed replies change nothing.
                    ThreadTemplateStore.this.templates = (Map) ((Result.Success) result).getValue();
                    ObserverExtensionsKt.notifyObservers(ThreadTemplateStore.this.getUpdates());
                }
            }
        });
    }

    public final WeakObserverList<Unit> getUpdates() {
        return this.updates;
    }

    // Returns templates with a positive priority, sorted by priority; null (and starts a load) while not loaded.
    public final List<DefaultThreadTemplate> getPrioritizedTemplates() {
        final Map<String, DefaultThreadTemplate> map = this.templates;
        if (map == null) {
            loadTemplates();
            return null;
        }
        Map<String, DefaultThreadTemplate> linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry<String, DefaultThreadTemplate> entry : map.entrySet()) {
            // Templates with a null, zero or negative priority are left out. For example,
            // priorities a=2, b=null, c=0 and d=1 keep a and d, in the map's iteration order.
            if (entry.getValue().getPriority() != null && entry.getValue().getPriority().intValue() > 0) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        Collection<DefaultThreadTemplate> collectionValues = linkedHashMap.values();
        if (collectionValues != null) {
            // Sorts ascending by priority. The sort is stable, so ties keep map order. The example
            // gives [d(1), a(2)].
            return CollectionsKt.sortedWith(collectionValues, new Comparator<DefaultThreadTemplate>() {
                @Override
                public final int compare(DefaultThreadTemplate t, DefaultThreadTemplate t1) {
                    return ComparisonsKt.compareValues(t.getPriority(), t1.getPriority());
                }
            });
        }
        return null;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
