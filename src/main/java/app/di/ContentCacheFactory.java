package app.di;

import app.cache.ContentCache;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's ContentCache. It takes nothing from the scope.
 */
final class ContentCacheFactory extends Lambda<ContentCache> implements Function2<Scope, ParametersHolder, ContentCache> {

    public static final ContentCacheFactory INSTANCE = new ContentCacheFactory();

    ContentCacheFactory() {
        super(2);
    }

    @Override
    public final ContentCache invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new ContentCache();
    }
}
