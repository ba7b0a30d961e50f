package app.ui.commentactions;

import util.core.l_2;
import util.core.u_2;

import accounts.persistence.AuthService;

/**
 * Lazy initializer that resolves AuthService from the component's Koin container.
 * CommentActionsSheet passes null qualifier and parameters.
 */
public final class KoinLazyInit
        extends l_2
        implements td.a_2 {
    final jh.a_2 component;
    final rh.a_2 qualifier;
    final td.a_2 parameters;

    @Override
    public final Object invoke() {
        ih.a_2 koin = component.getKoin();
        rh.a_2 qualifier = this.qualifier;
        td.a_2 parameters = this.parameters;
        return koin
                .d()
                .i()
                .g(u_2.b(AuthService.class), qualifier, parameters);
    }

    public KoinLazyInit(jh.a_2 component, rh.a_2 qualifier, td.a_2 function0) {
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = function0;
        super(0);
    }
}
