package app.di;

import com.squareup.moshi.Moshi;

import app.core.UserSettingsStore;
import app.store.UserPreferencesStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds UserSettingsStore on top of UserPreferencesStore and the shared Moshi.
 */
final class UserSettingsStoreFactory extends Lambda<UserSettingsStore> implements Function2<Scope, ParametersHolder, UserSettingsStore> {

    public static final UserSettingsStoreFactory INSTANCE = new UserSettingsStoreFactory();

    UserSettingsStoreFactory() {
        super(2);
    }

    @Override
    public final UserSettingsStore invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both definitions must be registered. UserPreferencesStore in turn pulls ThreadsAPI,
        // DataStreamRegistry and SocketManager.
        return new UserSettingsStore((UserPreferencesStore) $this$single.get(Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
