/*
 * Resolves a ContentTaskManager on demand: when invoked, it asks the root scope of the component's
 * Koin instance for that type with the stored qualifier and parameters. DraftsController wraps it
 * in LazyKt.lazy with both set to null, so the lookup waits until first access.
 */
package app.compose;

import app.contenttask.ContentTaskManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class DraftsServiceProvider extends Lambda<ContentTaskManager> implements Function0<ContentTaskManager> {
    final KoinComponent $this_inject;
    final Qualifier $qualifier;
    final Function0 $parameters;

    @Override
    public final ContentTaskManager invoke() {
        Koin koin = this.$this_inject.getKoin();
        return (ContentTaskManager) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContentTaskManager.class), this.$qualifier, this.$parameters);
    }

    public DraftsServiceProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
        this.$this_inject = koinComponent;
        this.$qualifier = qualifier;
        this.$parameters = function0;
    }
}
