/*
 * Koin definition function for DataModule's EmojiRepository single. It creates the repository with
 * no dependencies.
 */
package app.di;

import app.cache.EmojiRepository;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EmojiRepositoryFactory extends Lambda<EmojiRepository> implements Function2<Scope, DefinitionParameters, EmojiRepository> {

    public static final EmojiRepositoryFactory INSTANCE = new EmojiRepositoryFactory();

    EmojiRepositoryFactory() {
        super(2);
    }

    @Override
    public final EmojiRepository invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are only null-checked; the scope supplies nothing here.
        return new EmojiRepository();
    }
}
