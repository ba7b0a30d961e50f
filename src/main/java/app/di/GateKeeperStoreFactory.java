/*
 * Koin definition function for DataModule's GateKeeperStore single, constructed with no inputs.
 */
package app.di;

import app.cache.GateKeeperStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class GateKeeperStoreFactory extends Lambda<GateKeeperStore> implements Function2<Scope, DefinitionParameters, GateKeeperStore> {

    public static final GateKeeperStoreFactory INSTANCE = new GateKeeperStoreFactory();

    GateKeeperStoreFactory() {
        super(2);
    }

    @Override
    public final GateKeeperStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The scope and parameters are only null-checked, so this cannot fail on a missing
        // dependency.
        return new GateKeeperStore();
    }
}
