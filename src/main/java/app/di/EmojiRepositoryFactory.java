package app.di;

import app.cache.EmojiRepository;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's EmojiRepository. It takes nothing from the scope.
 */
final class EmojiRepositoryFactory extends Lambda<EmojiRepository> implements Function2<Scope, ParametersHolder, EmojiRepository> {

    public static final EmojiRepositoryFactory INSTANCE = new EmojiRepositoryFactory();

    EmojiRepositoryFactory() {
        super(2);
    }

    @Override
    public final EmojiRepository invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Registered as Kind.Single, with no constructor arguments.
        return new EmojiRepository();
    }
}
