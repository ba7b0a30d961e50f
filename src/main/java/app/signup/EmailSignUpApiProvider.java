/*
 * Resolves the ThreadsAPI service on demand for the email sign-up screen. When invoked, it gets
 * the Koin instance from the given component and fetches ThreadsAPI from the root scope, passing
 * along the optional qualifier and parameter supplier it was built with.
 */
package app.signup;

import app.api.ThreadsAPI;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class EmailSignUpApiProvider extends Lambda implements Function0 {
    final KoinComponent koinComponent;

    final Qualifier qualifier;

    final Function0 parameters;

    public EmailSignUpApiProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        // The zero given to Lambda is the arity, matching the no-argument invoke of Function0.
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        Koin koin = koinComponent.getKoin();
        Qualifier qualifier = this.qualifier;
        Function0 function0 = this.parameters;
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, function0);
    }
}
