package app.di;

import app.richtext.blocks.BlockContentCache;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's BlockContentCache. It takes nothing from the scope.
 */
final class BlockContentCacheFactory extends Lambda<BlockContentCache> implements Function2<Scope, ParametersHolder, BlockContentCache> {

    public static final BlockContentCacheFactory INSTANCE = new BlockContentCacheFactory();

    BlockContentCacheFactory() {
        super(2);
    }

    @Override
    public final BlockContentCache invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and is built with no constructor arguments.
        return new BlockContentCache();
    }
}
