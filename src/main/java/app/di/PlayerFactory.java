/*
 * Koin definition function that returns an AudioPlayer as the Player single.
 */
package app.di;

import audio.AudioPlayer;
import audio.Player;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PlayerFactory extends Lambda<Player> implements Function2<Scope, DefinitionParameters, Player> {

    public static final PlayerFactory INSTANCE = new PlayerFactory();

    PlayerFactory() {
        super(2);
    }

    @Override
    public final Player invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Callers receive it typed as Player, matching the type DataModule registers.
        return new AudioPlayer();
    }
}
