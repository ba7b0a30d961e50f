package app.signup;

import app.api.ThreadsAPI;

import td.a_2;

import util.core.l_2;
import util.core.u_2;

/**
 * Supplies the ThreadsAPI from the component's Koin container, using the stored qualifier and
 * parameters. This controller passes null for both.
 */
public final class ChangeEmailApiProvider extends l_2 implements a_2 {
    final jh.a_2 koinComponent;

    final rh.a_2 qualifier;

    final a_2 parameters;

    public ChangeEmailApiProvider(jh.a_2 koinComponent, rh.a_2 qualifier, a_2 function0) {
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        ih.a_2 koin = koinComponent.getKoin();
        rh.a_2 qualifier = this.qualifier;
        a_2 function0 = this.parameters;
        return koin.d().i().g(u_2.b(ThreadsAPI.class), qualifier, function0);
    }
}
