/*
 * Koin definition function that builds the UserSettingsStore single from the UserPreferencesStore
 * and Moshi singles.
 */
package app.di;

import com.squareup.moshi.Moshi;

import app.core.UserSettingsStore;
import app.store.UserPreferencesStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class UserSettingsStoreFactory extends Lambda<UserSettingsStore> implements Function2<Scope, DefinitionParameters, UserSettingsStore> {

    public static final UserSettingsStoreFactory INSTANCE = new UserSettingsStoreFactory();

    UserSettingsStoreFactory() {
        super(2);
    }

    @Override
    public final UserSettingsStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolving UserPreferencesStore can build the network singles beneath it. Moshi is the
        // same instance the other stores use.
        return new UserSettingsStore((UserPreferencesStore) $this$single.get(Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
