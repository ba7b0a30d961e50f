/*
 * Supplies the ThreadsAPI instance for the synchronized lazy field in
 * SignUpEmailVerificationController. Each invoke asks the stored Koin component for its root scope
 * and looks up ThreadsAPI with the stored qualifier and parameter supplier.
 */
package app.signup;

import app.api.ThreadsAPI;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

// Resolves ThreadsAPI from the root Koin scope on first access.
public final class VerificationApiProvider extends Lambda implements Function0 {
    /**
     * The qualifier and parameters are passed through unchanged, and the controller passes null
     * for both.
     */
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        Koin koin = component.getKoin();
        Qualifier qualifier1 = qualifier;
        Function0 parameters1 = parameters;
        return koin.getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier1, parameters1);
    }

    public VerificationApiProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        // Arity 0 matches Function0, a supplier that takes no arguments.
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
