/*
 * Koin definition function that builds the ReactionFrecencyStore single from the
 * UserPreferencesStore and Moshi singles.
 */
package app.di;

import com.squareup.moshi.Moshi;

import app.emoji.ReactionFrecencyStore;
import app.store.UserPreferencesStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ReactionFrecencyStoreFactory extends Lambda<ReactionFrecencyStore> implements Function2<Scope, DefinitionParameters, ReactionFrecencyStore> {

    public static final ReactionFrecencyStoreFactory INSTANCE = new ReactionFrecencyStoreFactory();

    ReactionFrecencyStoreFactory() {
        super(2);
    }

    @Override
    public final ReactionFrecencyStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolving UserPreferencesStore can in turn build ThreadsAPI, DataStreamRegistry and
        // SocketManager. The first lookup of this store may therefore set up most of the network
        // singles.
        return new ReactionFrecencyStore((UserPreferencesStore) $this$single.get(Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
