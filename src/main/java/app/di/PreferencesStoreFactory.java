package app.di;

import android.content.SharedPreferences;

import app.core.OrgStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds OrgStore over the one SharedPreferences file that AppModules provides.
 */
final class PreferencesStoreFactory extends Lambda<OrgStore> implements Function2<Scope, ParametersHolder, OrgStore> {

    public static final PreferencesStoreFactory INSTANCE = new PreferencesStoreFactory();

    PreferencesStoreFactory() {
        super(2);
    }

    @Override
    public final OrgStore invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // That file is also used by TierManager, GettingStartedPrefs, RemoteFeatureFlags and the
        // account store. Keep OrgStore's keys distinct from theirs.
        return new OrgStore((SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null));
    }
}
