/*
 * Koin definition function that builds a BlockContentCache with no inputs. DataModule registers it
 * as Kind.Single, so this runs at most once per started Koin and every lookup shares the result.
 */
package app.di;

import app.richtext.blocks.BlockContentCache;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class BlockContentCacheFactory extends Lambda<BlockContentCache> implements Function2<Scope, DefinitionParameters, BlockContentCache> {

    public static final BlockContentCacheFactory INSTANCE = new BlockContentCacheFactory();

    BlockContentCacheFactory() {
        super(2);
    }

    @Override
    public final BlockContentCache invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The scope and parameters are only checked for null, never read.
        return new BlockContentCache();
    }
}
