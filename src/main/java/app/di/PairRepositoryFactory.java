package app.di;

import audio.Player;
import audio.VoiceMemoViewModel;

import app.core.FilesDirectoryProvider;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds the VoiceMemoViewModel that DataModule registers as Kind.Single.
 */
final class PairRepositoryFactory extends Lambda<VoiceMemoViewModel> implements Function2<Scope, ParametersHolder, VoiceMemoViewModel> {

    public static final PairRepositoryFactory INSTANCE = new PairRepositoryFactory();

    PairRepositoryFactory() {
        super(2);
    }

    @Override
    public final VoiceMemoViewModel invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Needs both the Player and FilesDirectoryProvider definitions. Removing either breaks the
        // first VoiceMemoViewModel lookup.
        return new VoiceMemoViewModel((Player) $this$single.get(Reflection.getOrCreateKotlinClass(Player.class), null, null), (FilesDirectoryProvider) $this$single.get(Reflection.getOrCreateKotlinClass(FilesDirectoryProvider.class), null, null));
    }
}
