/*
 * Koin definition function for the app-wide SharedPreferences single. It delegates the file choice
 * to AppModules.
 */
package app.di;

import android.content.SharedPreferences;

import org.koin.android.ext.koin.ModuleExtKt;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SharedPreferencesFactory extends Lambda<SharedPreferences> implements Function2<Scope, DefinitionParameters, SharedPreferences> {

    public static final SharedPreferencesFactory INSTANCE = new SharedPreferencesFactory();

    SharedPreferencesFactory() {
        super(2);
    }

    @Override
    public final SharedPreferences invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // androidApplication throws if Koin was started without an Android context. Otherwise the
        // private preferences file named after the package is opened.
        return AppModules.provideSharedPreferences(ModuleExtKt.androidApplication($this$single));
    }
}
