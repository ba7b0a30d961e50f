/*
 * Koin definition function for the DataStreamRegistry single that SocketManager,
 * UserPreferencesStore and ViewerRepository share.
 */
package app.di;

import app.api.DataStreamRegistry;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DataStreamRegistryFactory extends Lambda<DataStreamRegistry> implements Function2<Scope, DefinitionParameters, DataStreamRegistry> {

    public static final DataStreamRegistryFactory INSTANCE = new DataStreamRegistryFactory();

    DataStreamRegistryFactory() {
        super(2);
    }

    @Override
    public final DataStreamRegistry invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // No inputs, so this never triggers other definitions. Both arguments are only
        // null-checked.
        return new DataStreamRegistry();
    }
}
