/*
 * Resolves an OrgStore from the root scope of the component's Koin instance each time invoke runs,
 * using the stored qualifier and parameters, and returns it as T. DraftsController wraps it in a
 * lazy and casts the value back to OrgStore.
 */
package app.compose;

import app.core.OrgStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class ThreadsRepositoryProvider<T> extends Lambda<T> implements Function0<T> {
    final KoinComponent $this_inject;
    final Qualifier $qualifier;
    final Function0 $parameters;

    @Override
    public final T invoke() {
        Koin koin = this.$this_inject.getKoin();
        return (T) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), this.$qualifier, this.$parameters);
    }

    public ThreadsRepositoryProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.$this_inject = koinComponent;
        this.$qualifier = qualifier;
        this.$parameters = function0;
    }
}
