package app.di;

import audio.AudioPlayer;
import audio.Player;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Returns an AudioPlayer under the Player type.
 */
final class PlayerFactory extends Lambda<Player> implements Function2<Scope, ParametersHolder, Player> {

    public static final PlayerFactory INSTANCE = new PlayerFactory();

    PlayerFactory() {
        super(2);
    }

    @Override
    public final Player invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // VoiceMemoViewModel receives this instance through the Player definition.
        return new AudioPlayer();
    }
}
