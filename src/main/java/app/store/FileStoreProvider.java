/*
 * Zero-argument function that resolves the FileStore from the Koin root scope each time it is
 * invoked, passing through the qualifier and parameter supplier given at construction; ModelStore
 * wraps it in a synchronized lazy, so there the lookup runs once.
 */
package app.store;

import app.core.FileStore;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class FileStoreProvider extends Lambda implements Function0 {
    final KoinComponent koinComponent;
    final Function0 parameters;
    final Qualifier qualifier;

    public FileStoreProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(FileStore.class), this.qualifier, this.parameters);
    }
}
