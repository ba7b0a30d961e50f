/*
 * Koin definition function that builds the UserPreferencesStore single from ThreadsAPI,
 * DataStreamRegistry and SocketManager.
 */
package app.di;

import app.api.DataStreamRegistry;
import app.api.SocketManager;
import app.api.ThreadsAPI;
import app.store.UserPreferencesStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class UserPreferencesStoreFactory extends Lambda<UserPreferencesStore> implements Function2<Scope, DefinitionParameters, UserPreferencesStore> {

    public static final UserPreferencesStoreFactory INSTANCE = new UserPreferencesStoreFactory();

    UserPreferencesStoreFactory() {
        super(2);
    }

    @Override
    public final UserPreferencesStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolving SocketManager also needs ThreadsAPI and DataStreamRegistry. Those two are
        // built by the first two lookups on this line and then reused as singles. Four other
        // stores depend on the result.
        return new UserPreferencesStore((ThreadsAPI) $this$single.get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null), (DataStreamRegistry) $this$single.get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), null, null), (SocketManager) $this$single.get(Reflection.getOrCreateKotlinClass(SocketManager.class), null, null));
    }
}
