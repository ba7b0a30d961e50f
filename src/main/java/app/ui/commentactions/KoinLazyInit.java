/*
 * Supplies the value for CommentActionsSheet's lazy AuthService: when invoked, it asks the
 * component's Koin root scope for an AuthService, passing on the stored qualifier and parameter
 * function.
 */
package app.ui.commentactions;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import accounts.persistence.AuthService;
import kotlin.jvm.functions.Function0;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class KoinLazyInit
        extends Lambda
        implements Function0 {
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        Koin koin = component.getKoin();
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        return koin
                .getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(AuthService.class), qualifier, parameters);
    }

    /**
     * The sheet passes null for the qualifier and the parameters, so the default AuthService
     * definition is requested.
     */
    public KoinLazyInit(KoinComponent component, Qualifier qualifier, Function0 function0) {
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = function0;
    }
}
