/*
 * A stateless Koin definition function, shared through INSTANCE. It looks up Player and
 * FilesDirectoryProvider in the scope by class, with no qualifier, and passes them in that order
 * to VoiceMemoViewModel's constructor.
 */
package app.di;

import audio.Player;
import audio.VoiceMemoViewModel;

import app.core.FilesDirectoryProvider;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Builds the VoiceMemoViewModel that DataModule registers as Kind.Factory.
 */
final class VoiceMemoViewModelFactory extends Lambda<VoiceMemoViewModel> implements Function2<Scope, DefinitionParameters, VoiceMemoViewModel> {

    /**
     * One shared instance is enough because the class holds no state.
     */
    public static final VoiceMemoViewModelFactory INSTANCE = new VoiceMemoViewModelFactory();

    VoiceMemoViewModelFactory() {
        super(2);
    }

    @Override
    public final VoiceMemoViewModel invoke(Scope $this$single, DefinitionParameters it) {
        // A null scope or null parameters fail here, naming the parameter, before either lookup
        // runs.
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Needs both the Player and FilesDirectoryProvider definitions. Removing either breaks the
        // first VoiceMemoViewModel lookup.
        return new VoiceMemoViewModel((Player) $this$single.get(Reflection.getOrCreateKotlinClass(Player.class), null, null), (FilesDirectoryProvider) $this$single.get(Reflection.getOrCreateKotlinClass(FilesDirectoryProvider.class), null, null));
    }
}
