package app.di;

import app.api.DataStreamRegistry;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Has no dependencies of its own, yet ConnectivityMonitor, SocketManager, ViewerRepository and
 * UserPreferencesStore all take it.
 */
final class DataStreamRegistryFactory extends Lambda<DataStreamRegistry> implements Function2<Scope, ParametersHolder, DataStreamRegistry> {

    public static final DataStreamRegistryFactory INSTANCE = new DataStreamRegistryFactory();

    DataStreamRegistryFactory() {
        super(2);
    }

    @Override
    public final DataStreamRegistry invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Built with no constructor arguments.
        return new DataStreamRegistry();
    }
}
