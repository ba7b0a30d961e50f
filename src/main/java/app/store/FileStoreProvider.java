package app.store;

import app.core.FileStore;

import util.core.l_2;
import util.core.u_2;

/**
 * When invoked, resolves FileStore from the component's Koin container, passing through the
 * qualifier and parameters supplied when constructed.
 */
public final class FileStoreProvider extends l_2 implements td.a_2 {
    final jh.a_2 koinComponent;
    final td.a_2 parameters;
    final rh.a_2 qualifier;

    public FileStoreProvider(jh.a_2 koinComponent, rh.a_2 qualifier, td.a_2 function0) {
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().d().i().g(u_2.b(FileStore.class), this.qualifier, this.parameters);
    }
}
