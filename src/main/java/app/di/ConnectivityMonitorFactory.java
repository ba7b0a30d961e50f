/*
 * A stateless Koin definition function, shared through INSTANCE. It looks up DataStreamRegistry in
 * the scope by class alone and wraps it in ConnectivityMonitorImpl, so callers receive only the
 * ConnectivityMonitor interface.
 */
package app.di;

import connectivity.ConnectivityMonitor;
import connectivity.ConnectivityMonitorImpl;

import app.api.DataStreamRegistry;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Builds the ConnectivityMonitor definition registered in DataModule.
 */
final class ConnectivityMonitorFactory extends Lambda<ConnectivityMonitor> implements Function2<Scope, DefinitionParameters, ConnectivityMonitor> {

    public static final ConnectivityMonitorFactory INSTANCE = new ConnectivityMonitorFactory();

    ConnectivityMonitorFactory() {
        // Arity 2 matches the scope and parameters that Function2.invoke receives.
        super(2);
    }

    @Override
    public final ConnectivityMonitor invoke(Scope $this$single, DefinitionParameters it) {
        // A null scope or null parameters fail here with the parameter's name, before the registry
        // lookup.
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Needs the DataStreamRegistry definition. If that is removed from DataModule, the first
        // ConnectivityMonitor lookup fails.
        return new ConnectivityMonitorImpl((DataStreamRegistry) $this$single.get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), null, null));
    }
}
