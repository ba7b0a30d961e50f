package app.di;

import com.squareup.moshi.Moshi;

import app.emoji.ReactionFrecencyStore;
import app.store.UserPreferencesStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds ReactionFrecencyStore on top of UserPreferencesStore and the shared Moshi.
 */
final class ReactionFrecencyStoreFactory extends Lambda<ReactionFrecencyStore> implements Function2<Scope, ParametersHolder, ReactionFrecencyStore> {

    public static final ReactionFrecencyStoreFactory INSTANCE = new ReactionFrecencyStoreFactory();

    ReactionFrecencyStoreFactory() {
        super(2);
    }

    @Override
    public final ReactionFrecencyStore invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both lookups must find a definition. UserPreferencesStore in turn needs ThreadsAPI,
        // DataStreamRegistry and SocketManager.
        return new ReactionFrecencyStore((UserPreferencesStore) $this$single.get(Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
