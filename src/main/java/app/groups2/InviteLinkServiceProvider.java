/*
 * Lazy initializer that fetches the ThreadsAPI instance from the component's Koin root scope,
 * using the stored qualifier and parameters; InviteMembersController passes null for both.
 */
package app.groups2;

import app.api.ThreadsAPI;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class InviteLinkServiceProvider extends Lambda implements Function0 {
    final org.koin.core.component.KoinComponent component;
    final Function0 parameters;
    final org.koin.core.qualifier.Qualifier qualifier;

    @Override
    public final Object invoke() {
        // Looks the service up again on each call; InviteMembersController's synchronized lazy
        // makes the lookup happen once.
        return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), this.qualifier, this.parameters);
    }

    public InviteLinkServiceProvider(org.koin.core.component.KoinComponent component, org.koin.core.qualifier.Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
