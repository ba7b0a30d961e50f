package app.di;

import app.cache.GateKeeperStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's GateKeeperStore. It takes nothing from the scope.
 */
final class GateKeeperStoreFactory extends Lambda<GateKeeperStore> implements Function2<Scope, ParametersHolder, GateKeeperStore> {

    public static final GateKeeperStoreFactory INSTANCE = new GateKeeperStoreFactory();

    GateKeeperStoreFactory() {
        super(2);
    }

    @Override
    public final GateKeeperStore invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new GateKeeperStore();
    }
}
