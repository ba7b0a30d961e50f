package app.di;

import connectivity.ConnectivityMonitor;
import connectivity.ConnectivityMonitorImpl;

import app.api.DataStreamRegistry;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds the ConnectivityMonitor definition registered in DataModule.
 */
final class DependencyWrapperFactory extends Lambda<ConnectivityMonitor> implements Function2<Scope, ParametersHolder, ConnectivityMonitor> {

    public static final DependencyWrapperFactory INSTANCE = new DependencyWrapperFactory();

    DependencyWrapperFactory() {
        super(2);
    }

    @Override
    public final ConnectivityMonitor invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Needs the DataStreamRegistry definition. If that is removed from DataModule, the first
        // ConnectivityMonitor lookup fails.
        return new ConnectivityMonitorImpl((DataStreamRegistry) $this$single.get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), null, null));
    }
}
