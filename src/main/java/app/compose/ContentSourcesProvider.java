/*
 * A zero-argument function that looks up the DataStreamRegistry in the root Koin scope of the
 * captured component when invoked. DraftsViewModel wraps it in a synchronized lazy and reads the
 * draft created, deleted and updated streams from the result.
 */
package app.compose;

import app.api.DataStreamRegistry;

import org.koin.core.Koin;

import org.koin.core.component.KoinComponent;

import org.koin.core.qualifier.Qualifier;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/** Resolves {@link DataStreamRegistry} from the root Koin scope. */
public final class ContentSourcesProvider extends Lambda implements Function0 {
    final KoinComponent $this_inject;
    /**
     * Qualifier and parameters are handed to the root-scope get as given; null means the
     * unqualified definition with no parameters.
     */
    final Qualifier $qualifier;
    final Function0 $parameters;

    @Override
    public final Object invoke() {
        Koin koin = $this_inject.getKoin();
        return koin.getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), $qualifier, $parameters);
    }

    public ContentSourcesProvider(KoinComponent $receiver, Qualifier qualifier, Function0 parameters) {
        // Arity 0 matches the Function0 interface.
        super(0);
        this.$this_inject = $receiver;
        this.$qualifier = qualifier;
        this.$parameters = parameters;
    }
}
