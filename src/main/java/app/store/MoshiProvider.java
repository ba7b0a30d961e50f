/*
 * Zero-argument function that looks up the Moshi instance in the Koin root scope on every
 * invocation, passing the stored qualifier and parameter supplier through; ModelStore creates it
 * with both null and caches its result in a synchronized lazy.
 */
package app.store;

import com.squareup.moshi.Moshi;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class MoshiProvider extends Lambda implements Function0 {
    final KoinComponent koinComponent;
    final Function0 parameters;
    final Qualifier qualifier;

    public MoshiProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Moshi.class), this.qualifier, this.parameters);
    }
}
