/*
 * Supplies a ThreadsAPI instance on demand by looking it up in the Koin root scope of the given
 * component, with the stored qualifier and parameters. SignInController wraps it in a lazy value,
 * so the lookup runs only on first use.
 */
package app.auth;

import app.api.ThreadsAPI;

import org.koin.core.component.KoinComponent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.qualifier.Qualifier;

public final class AuthServiceProvider extends Lambda<ThreadsAPI> implements Function0<ThreadsAPI> {
    final KoinComponent koinComponent;
    final Qualifier qualifier;
    final Function0 parameters;

    public AuthServiceProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final ThreadsAPI invoke() {
        Koin koin = koinComponent.getKoin();
        // The lookup goes through the root scope, so every caller shares the root-scope binding
        // and not one tied to a narrower scope.
        return (ThreadsAPI) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, parameters);
    }
}
