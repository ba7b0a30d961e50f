package app.di;

import app.api.DataStreamRegistry;

import app.cache.ViewerRepository;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds ViewerRepository over the shared DataStreamRegistry.
 */
final class ViewerRepositoryFactory extends Lambda<ViewerRepository> implements Function2<Scope, ParametersHolder, ViewerRepository> {

    public static final ViewerRepositoryFactory INSTANCE = new ViewerRepositoryFactory();

    ViewerRepositoryFactory() {
        super(2);
    }

    @Override
    public final ViewerRepository invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Needs the DataStreamRegistry definition. Removing that from DataModule breaks the first
        // ViewerRepository lookup.
        return new ViewerRepository((DataStreamRegistry) $this$single.get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), null, null));
    }
}
