package app.di;

import android.content.SharedPreferences;

import androidext.AndroidScopes;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Provides the SharedPreferences definition that DataModule registers first.
 */
final class PreferencesProviderFactory extends Lambda<SharedPreferences> implements Function2<Scope, ParametersHolder, SharedPreferences> {

    public static final PreferencesProviderFactory INSTANCE = new PreferencesProviderFactory();

    PreferencesProviderFactory() {
        super(2);
    }

    @Override
    public final SharedPreferences invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Takes the Application from the scope. The file and mode are chosen in
        // AppModules.createSharedPreferences.
        return AppModules.provideSharedPreferences(AndroidScopes.androidApplication($this$single));
    }
}
