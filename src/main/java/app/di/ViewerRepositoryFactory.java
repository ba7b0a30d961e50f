/*
 * Koin definition function that builds the ViewerRepository single over the shared
 * DataStreamRegistry.
 */
package app.di;

import app.api.DataStreamRegistry;

import app.cache.ViewerRepository;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ViewerRepositoryFactory extends Lambda<ViewerRepository> implements Function2<Scope, DefinitionParameters, ViewerRepository> {

    public static final ViewerRepositoryFactory INSTANCE = new ViewerRepositoryFactory();

    ViewerRepositoryFactory() {
        super(2);
    }

    @Override
    public final ViewerRepository invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Uses the same registry instance as SocketManager and UserPreferencesStore. The lookup
        // throws if DataStreamRegistry has no loaded definition.
        return new ViewerRepository((DataStreamRegistry) $this$single.get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), null, null));
    }
}
