/*
 * Koin definition function for the ContentCache single in DataModule. It takes nothing from the
 * scope, so building it cannot trigger other definitions.
 */
package app.di;

import app.cache.ContentCache;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ContentCacheFactory extends Lambda<ContentCache> implements Function2<Scope, DefinitionParameters, ContentCache> {

    public static final ContentCacheFactory INSTANCE = new ContentCacheFactory();

    ContentCacheFactory() {
        super(2);
    }

    @Override
    public final ContentCache invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // No constructor arguments. The scope and parameters are null-checked and then ignored.
        return new ContentCache();
    }
}
