/*
 * Koin definition function for DataModule's ThreadTemplateStore single. It is constructed with no
 * inputs.
 */
package app.di;

import app.cache.ThreadTemplateStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ThreadTemplateStoreFactory extends Lambda<ThreadTemplateStore> implements Function2<Scope, DefinitionParameters, ThreadTemplateStore> {

    public static final ThreadTemplateStoreFactory INSTANCE = new ThreadTemplateStoreFactory();

    ThreadTemplateStoreFactory() {
        super(2);
    }

    @Override
    public final ThreadTemplateStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The scope and parameters are null-checked and otherwise unused.
        return new ThreadTemplateStore();
    }
}
