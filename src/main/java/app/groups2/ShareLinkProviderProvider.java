package app.groups2;

import app.core.UserSession;

import td.a_2;

import util.core.l_2;
import util.core.u_2;

/**
 * Lazy initializer that resolves UserSession from the component's getKoin() with the given
 * qualifier and parameters. Both are passed as null here.
 */
public final class ShareLinkProviderProvider extends l_2 implements a_2 {
    final jh.a_2 component;
    final a_2 parameters;
    final rh.a_2 qualifier;

    @Override
    public final Object invoke() {
        return this.component.getKoin().d().i().g(u_2.b(UserSession.class), this.qualifier, this.parameters);
    }

    public ShareLinkProviderProvider(jh.a_2 component, rh.a_2 qualifier, a_2 parameters) {
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
