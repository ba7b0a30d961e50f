package app.di;

import app.cache.ThreadTemplateStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's ThreadTemplateStore. It reads nothing from the scope.
 */
final class ThreadTemplateStoreFactory extends Lambda<ThreadTemplateStore> implements Function2<Scope, ParametersHolder, ThreadTemplateStore> {

    public static final ThreadTemplateStoreFactory INSTANCE = new ThreadTemplateStoreFactory();

    ThreadTemplateStoreFactory() {
        super(2);
    }

    @Override
    public final ThreadTemplateStore invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new ThreadTemplateStore();
    }
}
