package app.di;

import android.content.SharedPreferences;

import app.core.RemoteFeatureFlags;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds RemoteFeatureFlags over the single SharedPreferences file from AppModules.
 */
final class PreferencesDataSourceFactory extends Lambda<RemoteFeatureFlags> implements Function2<Scope, ParametersHolder, RemoteFeatureFlags> {

    public static final PreferencesDataSourceFactory INSTANCE = new PreferencesDataSourceFactory();

    PreferencesDataSourceFactory() {
        super(2);
    }

    @Override
    public final RemoteFeatureFlags invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The same file backs TierManager, OrgStore, GettingStartedPrefs and the account store.
        // Flag keys must not collide with theirs.
        return new RemoteFeatureFlags((SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null));
    }
}
